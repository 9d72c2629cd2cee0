package tg.milawe.geze.domain

/**
 * Règles pures du partage entre appareils. Tout sans Android, donc testable.
 */
object Appareils {

    /** Rôle lu dans les données d'un patron (robuste : inconnu → patron). */
    fun roleDe(ecrit: String?): RoleAppareil =
        RoleAppareil.entries.firstOrNull { it.name == ecrit } ?: RoleAppareil.PATRON

    /**
     * Les activités montrées. Un appareil voit toujours son écran courant, les
     * payantes autorisées et les gratuites — sauf une privée sur un POSTE.
     */
    fun activitesVisibles(
        licence: EtatLicence,
        role: RoleAppareil,
        courante: Activite,
        entamees: Set<Activite>,
    ): List<Activite> {
        val toutes = Activite.entries.toList()
        if (licence.ancienneInstallation) return toutes // l'ancienneté voit tout
        val payees = toutes.filter { !Licence.gratuit(it.module) }
        // Pack acheté : on voit ce pack. Essai : on voit ce qu'on a goûté,
        // ou toutes les payantes tant qu'aucune n'est entamée.
        val autorisées = when {
            // A bought pack overrides the trial state, and only the purchased modules are allowed.
            Licence.aPayeUneActivite(licence) ->
                payees.filter { licence.modules.contains(it.module) }

            // Once any paid activity has been started, the trial narrows to the started ones.
            payees.any { it in entamees } ->
                payees.filter { it in entamees }

            else -> payees
        }
        // The current activity stays visible even when it is not allowed, so the screen being
        // shown is never hidden.
        return toutes.filter {
            it == courante || it in autorisées ||
                (Licence.gratuit(it.module) && !(it.privee && role == RoleAppareil.POSTE))
        }
    }

    /** Les activités encore GOÛTABLES sur cet appareil :
     *  tant que le choix n'est pas fait : toutes les payantes ; ensuite : celles
     *  qu'on a entamées. */
    fun aLEssai(
        licence: EtatLicence,
        entamees: Set<Activite>,
    ): List<Activite> {
        // Old installs and paying licences get no trial list.
        if (licence.ancienneInstallation || Licence.aPayeUneActivite(licence)) return emptyList()
        val payees = Activite.entries.filter { !Licence.gratuit(it.module) }
        return if (essaiAuChoix(licence, entamees)) payees else payees.filter { it in entamees }
    }

    /** L'essai reste À CHOISIR : aucune payante n'a encore été entamée. */
    fun essaiAuChoix(licence: EtatLicence, entamees: Set<Activite>): Boolean {
        if (licence.ancienneInstallation || Licence.aPayeUneActivite(licence)) return false
        val payees = Activite.entries.filter { !Licence.gratuit(it.module) }
        // This is also true when there is no paid activity, since all() holds on an empty list.
        return payees.all { it !in entamees }
    }

    /**
     * Les activités entamées : la boutique dès une vente, le parking dès une entrée.
     */
    fun entamees(ventesFaites: Int, entreesFaites: Int): Set<Activite> =
        buildSet {
            // One sale or one entry is enough to count the activity as started.
            if (ventesFaites > 0) add(Activite.BOUTIQUE)
            if (entreesFaites > 0) add(Activite.PARKING)
        }

    /**
     * Les activités entamées selon cet appareil : sans entrée par QR → tout son
     * carnet ; rallié → SES saisies, pas celles des autres postes.
     */
    fun activitesEntamees(
        ventes: List<Vente>,
        passages: List<Passage>,
        entree: EntreeParQr?,
        lettreActuelle: String?,
    ): Set<Activite> =
        if (entree == null) entamees(ventes.size, passages.size)
        else entamees(
            ventesDeLEssai(ventes, entree, lettreActuelle),
            passagesDeLEssai(passages, entree, lettreActuelle),
        )

    /** L'activité à AFFICHER : la demandée si elle est visible, sinon la première
     *  visible. */
    fun activiteAAfficher(courante: Activite, visibles: List<Activite>): Activite =
        if (courante in visibles) courante else visibles.firstOrNull() ?: courante

    /**
     * Le rôle après avoir rejoint le compte d'un autre : conservé si l'on a soi-même
     * un carnet personnel, sinon POSTE.
     */
    fun roleEnRejoignant(actuel: RoleAppareil, aSonCarnetPersonnel: Boolean): RoleAppareil =
        if (aSonCarnetPersonnel) actuel else RoleAppareil.POSTE

    // ------------------------------------------------------------------
    // Carnet personnel d'un poste rallié par QR : ce qu'il a saisi, repéré par
    // la LETTRE de son préfixe ou, à défaut de lettre, par la date de son entrée.
    // ------------------------------------------------------------------

    /** Note l'entrée d'un poste rallié : on garde la date la plus ancienne et on
     *  retient la [lettre] venue du QR. */
    fun noterEntree(avant: EntreeParQr?, le: Long, lettre: String?): EntreeParQr {
        // Blank letters are dropped rather than stored, and " b " and "B" count as the same
        // letter.
        val propre = propre(lettre)
        // The earliest date wins. A previous entry at 100 and a new one at 50 keep 50.
        return EntreeParQr(
            le = minOf(avant?.le ?: le, le),
            lettres = (avant?.lettres ?: emptySet()) + listOfNotNull(propre),
        )
    }

    /** Nombre de ventes faites par ce poste. */
    fun ventesDeLEssai(ventes: List<Vente>, entree: EntreeParQr?, lettreActuelle: String?): Int =
        faitesIci(ventes, entree, lettreActuelle, { it.prefixe }, { it.creeLe })

    fun passagesDeLEssai(passages: List<Passage>, entree: EntreeParQr?, lettreActuelle: String?): Int =
        faitesIci(passages, entree, lettreActuelle, { it.prefixe }, { it.creeLe })

    fun ventesDuPoste(
        ventes: List<Vente>,
        entree: EntreeParQr?,
        lettreActuelle: String?,
    ): List<Vente> {
        // Normalised once here rather than once per sale.
        val actuelle = propre(lettreActuelle)
        return ventes.filter { faiteIci(it.prefixe, it.creeLe, entree, actuelle) }
    }

    private fun <T> faitesIci(
        tout: List<T>,
        entree: EntreeParQr?,
        lettreActuelle: String?,
        lettre: (T) -> String?, nee: (T) -> Long,
    ): Int {
        val actuelle = propre(lettreActuelle)
        return tout.count { faiteIci(lettre(it), nee(it), entree, actuelle) }
    }

    private fun faiteIci(lettre: String?, nee: Long, entree: EntreeParQr?, actuelle: String?): Boolean {
        // Without a QR entry and with no current letter, every record is accepted.
        if (entree == null) {
            // Sans entrée par QR : on écarte ce qui porte une AUTRE lettre ; un
            // carnet sans préfixe reste accepté.
            return actuelle == null || propre(lettre)?.let { it == actuelle } ?: true
        }
        // Avec des lettres connues, la lettre fait foi ; sinon, la date d'entrée seule.
        val dEntree = entree.lettres + listOfNotNull(actuelle)
        // Once any letter is known, the letter alone decides and the date is ignored. A blank
        // prefix normalises to null, which is never in the set, so it is rejected.
        return if (dEntree.isNotEmpty()) propre(lettre) in dEntree
        else nee >= entree.le
    }

    /**
     * Normalises a letter for comparison by trimming it and upper-casing it. A blank letter
     * becomes null.
     */
    private fun propre(lettre: String?): String? =
        lettre?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
}
