package tg.milawe.geze.domain

/**
 * Règles de l'équipe : droits des opérateurs, codes d'identification et
 * portes du poste. Les écrans et la base s'en servent tous les deux.
 */
object Equipe {
    /** Durée passée en arrière-plan au-delà de laquelle le comptoir se ferme. */
    const val ABSENCE_AVANT_FERMETURE_MS = 120_000L

    /**
     * Plafond des comptes actifs. Les comptes supprimés ne comptent pas.
     */
    const val PLAFOND_ACTIFS = 3

    /** Les comptes qui ne sont pas supprimés. */
    fun actifs(equipe: List<Operateur>): List<Operateur> =
        equipe.filter { it.supprimeLe == null }

    /** Y a-t-il encore la place d'un actif de plus ? */
    fun peutAjouter(equipe: List<Operateur>): Boolean =
        actifs(equipe).size < PLAFOND_ACTIFS

    /**
     * Peut-on archiver [qui] sans laisser l'équipe sans patron ?
     * Oui s'il n'a pas tous les droits, ou s'il reste un autre patron **actif**.
     */
    fun peutArchiver(qui: Operateur, equipe: List<Operateur>): Boolean {
        // An account without every right can always be archived.
        if (!aTousLesDroits(qui)) return true
        // Comparing ids leaves qui out, so the last active account holding every right cannot be
        // archived.
        return actifs(equipe).any { it.id != qui.id && aTousLesDroits(it) }
    }

    /** [qui] possède-t-il chacun des droits existants ? */
    fun aTousLesDroits(qui: Operateur): Boolean =
        qui.droits.containsAll(Droit.entries.toSet())

    /** Seul un jeu de droits complet peut supprimer du catalogue. */
    fun peutSupprimerDuCatalogue(droits: Set<Droit>): Boolean =
        droits.containsAll(Droit.entries.toSet())

    /**
     * Tous les écrans s'ouvrent si personne n'est en poste ou si celui qui
     * l'est a tous les droits.
     */
    fun peutToutOuvrir(enPoste: Operateur?): Boolean =
        enPoste == null || aTousLesDroits(enPoste)

    /** Sans opérateur en poste, tous les droits s'appliquent. */
    fun peut(enPoste: Operateur?, droit: Droit): Boolean =
        peut(sesDroits(enPoste), droit)

    /**
     * A null operator means every right, so the overloads taking an Operateur? allow everything
     * when nobody holds the post.
     */
    private fun sesDroits(enPoste: Operateur?): Set<Droit> =
        enPoste?.droits ?: Droit.entries.toSet()

    fun peut(droits: Set<Droit>, droit: Droit): Boolean =
        droit in droits

    /**
     * Le poste tient-il un opérateur qui n'existe plus dans l'équipe ?
     * Une équipe vide ne ferme rien.
     */
    fun doitFermerLePosteOrphelin(posteId: String?, equipe: List<Operateur>): Boolean {
        if (posteId == null) return false
        // An empty team never closes the post, so the post id survives while the list is empty.
        if (equipe.isEmpty()) return false
        return equipe.none { it.id == posteId }
    }

    /**
     * Le nom est-il déjà porté par un autre compte actif ? Les noms sont
     * comparés une fois normalisés ; un nom vide n'est jamais pris.
     */
    fun nomDejaPris(nom: String, equipe: List<Operateur>, saufId: String? = null): Boolean {
        val n = Normalisation.normaliser(nom)
        // Two names that both normalise to empty are never reported as a clash.
        if (n.isEmpty()) return false
        // saufId : le compte qu'on renomme n'a pas à se bloquer soi-même.
        return actifs(equipe).any { it.id != saufId && Normalisation.normaliser(it.nom) == n }
    }

    /**
     * Qui a le droit d'écrire cette opération ? Débiter un compte de la
     * boutique demande [Droit.SORTIE_CAISSE] ; les autres activités sont libres.
     */
    fun peutEcrireCetteOperation(
        enPoste: Operateur?, type: TypeOperation, transfert: Boolean,
        activiteDuCompteDebite: Activite?,
    ): Boolean = peutEcrireCetteOperation(sesDroits(enPoste), type, transfert, activiteDuCompteDebite)

    /**
     * The type and transfer flag do not affect the answer; only the debited account's activity
     * does.
     */
    fun peutEcrireCetteOperation(
        droits: Set<Droit>, @Suppress("UNUSED_PARAMETER") type: TypeOperation,
        @Suppress("UNUSED_PARAMETER") transfert: Boolean, activiteDuCompteDebite: Activite?,
    ): Boolean {
        // A null activity counts as free, like any activity other than the shop.
        if (activiteDuCompteDebite != Activite.BOUTIQUE) return true
        return peut(droits, Droit.SORTIE_CAISSE)
    }

    /**
     * Corriger le stock demande à la fois [Droit.CORRIGER] et [Droit.VOIR_STOCK].
     */
    fun peutCorrigerLeStock(enPoste: Operateur?): Boolean =
        peutCorrigerLeStock(sesDroits(enPoste))

    fun peutCorrigerLeStock(droits: Set<Droit>): Boolean =
        peut(droits, Droit.CORRIGER) && peut(droits, Droit.VOIR_STOCK)

    /**
     * Réapprovisionner demande de pouvoir corriger le stock et de voir l'analyse.
     */
    fun peutReapprovisionner(droits: Set<Droit>): Boolean =
        peutCorrigerLeStock(droits) && peut(droits, Droit.VOIR_ANALYSE)

    /**
     * Supprimer une opération d'un compte de la boutique demande
     * [Droit.SORTIE_CAISSE] ; les autres activités sont libres.
     */
    fun peutSupprimerCetteOperation(droits: Set<Droit>, activiteDuCompte: Activite?): Boolean {
        if (activiteDuCompte != Activite.BOUTIQUE) return true
        return peut(droits, Droit.SORTIE_CAISSE)
    }

    /**
     * Ces droits suffisent-ils pour rester sur un écran ? [reservePatron]
     * exige tous les droits, [droitRequis] un droit précis.
     */
    fun peutRester(
        droits: Set<Droit>,
        droitRequis: Droit? = null,
        reservePatron: Boolean = false,
    ): Boolean {
        // Both conditions must hold: reservePatron needs every right, and droitRequis must also be
        // present.
        if (reservePatron && !droits.containsAll(Droit.entries.toSet())) return false
        return droitRequis == null || droitRequis in droits
    }

    /**
     * Le prix d'achat n'est modifiable qu'avec [Droit.VOIR_ANALYSE] ; sinon
     * l'ancien est conservé.
     */
    fun prixAchatApresEdition(voulu: Long?, ancien: Long?, enPoste: Operateur?): Long? =
        prixAchatApresEdition(voulu, ancien, sesDroits(enPoste))

    fun prixAchatApresEdition(voulu: Long?, ancien: Long?, droits: Set<Droit>): Long? {
        // With the right, a null voulu replaces the old price. Without it, the requested value is
        // dropped.
        return if (peut(droits, Droit.VOIR_ANALYSE)) voulu else ancien
    }

    /**
     * Les droits de l'opérateur en poste. Sans poste, tous les droits s'il
     * n'y a pas de titulaire, aucun sinon. Un compte inconnu ou supprimé n'a
     * aucun droit.
     */
    fun droitsDe(posteId: String?, equipe: List<Operateur>, titulaire: String? = null): Set<Droit> {
        // Unlike sesDroits, a missing operator yields every right only when there is no titulaire;
        // with one, it yields none until someone takes the post.
        if (posteId == null) return if (titulaire == null) Droit.entries.toSet() else emptySet()
        // A deleted account still present in the list gets no rights, the same as an unknown id.
        val c = equipe.firstOrNull { it.id == posteId && it.supprimeLe == null }
        return c?.droits ?: emptySet()
    }

    /** Le mode de travail qui va avec ces droits. */
    fun modeDe(posteId: String?, equipe: List<Operateur>, titulaire: String? = null): ModeBoutique {
        val droits = droitsDe(posteId, equipe, titulaire)
        // Any set short of every right, including an empty one, means cashier mode.
        return if (droits.containsAll(Droit.entries.toSet())) ModeBoutique.PATRON else ModeBoutique.CAISSIER
    }

    /**
     * La porte à présenter au titulaire quand personne n'est en poste : son
     * arrivée s'il n'est pas (ou plus) dans l'équipe, sinon son code ou le
     * choix d'un code.
     */
    fun porteDuPoste(titulaire: String?, equipe: List<Operateur>, posteId: String?): PorteDuPoste {
        if (titulaire == null) return PorteDuPoste.AUCUNE
        // When someone already holds the post, no door is shown.
        if (posteId != null) return PorteDuPoste.AUCUNE
        val c = equipe.firstOrNull { it.id == titulaire && it.supprimeLe == null }
            ?: return PorteDuPoste.ARRIVEE
        return if (CodesOperateur.peutSIdentifier(c)) PorteDuPoste.SON_CODE else PorteDuPoste.CHOISIR_SON_CODE
    }

    /** Un compte actif qui ne peut pas encore s'identifier peut poser un code. */
    fun peutPoserUnCode(qui: Operateur): Boolean =
        qui.supprimeLe == null && !CodesOperateur.peutSIdentifier(qui)

    /**
     * Après une fusion, reporte sur chaque compte le code qu'il avait
     * localement, s'il en avait un utilisable.
     */
    fun garderLesCodes(locaux: List<Operateur>, fusionnes: List<Operateur>): List<Operateur> {
        // Only local accounts with a usable code count. Merged accounts without one keep their
        // merged code fields as they are.
        val avecCode = locaux.filter { CodesOperateur.peutSIdentifier(it) }.associateBy { it.id }
        return fusionnes.map { o ->
            val local = avecCode[o.id]
            if (local != null) {
                // Hash, salt and iterations are copied together so the three stay consistent.
                o.copy(codeHash = local.codeHash, codeSel = local.codeSel, codeIterations = local.codeIterations)
            } else {
                o
            }
        }
    }

    /**
     * Les cases de droits cochées ou décochées entre [locaux] et [apres], pour
     * les comptes actifs. Un compte nouveau arrive avec toutes ses cases.
     * Rien n'est signalé s'il n'y avait aucun compte actif avant.
     */
    fun casesChangees(locaux: List<Operateur>, apres: List<Operateur>): List<CasesChangees> {
        val avant = locaux.filter { it.supprimeLe == null }.associateBy { it.id }
        // Without this return, every active account after the merge would be reported as newly
        // arrived.
        if (avant.isEmpty()) return emptyList()
        return apres.filter { it.supprimeLe == null }.mapNotNull { o ->
            val ancien = avant[o.id]
            if (ancien == null) {
                // A new account lists its rights in the order of Droit.entries, and an empty
                // removed list.
                CasesChangees(o.nom, Droit.entries.filter { it in o.droits }, emptyList(), true)
            } else {
                val ajoutees = Droit.entries.filter { it in o.droits && it !in ancien.droits }
                val retirees = Droit.entries.filter { it in ancien.droits && it !in o.droits }
                // Accounts whose rights are unchanged are dropped from the result.
                if (ajoutees.isEmpty() && retirees.isEmpty()) null
                else CasesChangees(o.nom, ajoutees, retirees, false)
            }
        }
    }

    /** Retire le code du compte. */
    fun sansSonCode(qui: Operateur): Operateur =
        qui.copy(codeHash = "", codeSel = "", codeIterations = 0)

    /** Le bouton plus ouvre une entrée au parking. */
    fun plusOuvreUneEntree(activite: Activite): Boolean = activite == Activite.PARKING

    /**
     * À la boutique, le bouton plus ouvre une vente pour un opérateur en poste
     * qui n'a pas tous les droits mais peut vendre.
     */
    fun plusOuvreUneVente(activite: Activite, enPoste: Operateur?): Boolean {
        if (activite != Activite.BOUTIQUE) return false
        // A null operator gives false here, even though peut treats null as holding every right.
        val compte = enPoste ?: return false
        if (aTousLesDroits(compte)) return false
        return Droit.VENDRE in compte.droits
    }

    const val LONGUEUR_CODE = 4

    /** Exactement quatre chiffres. */
    fun codeValide(code: String): Boolean =
        code.length == LONGUEUR_CODE && code.all { it.isDigit() }

    /**
     * À la boutique, sans personne en poste, il faut s'identifier dès que
     * deux comptes au moins ont un code utilisable.
     */
    fun doitSIdentifier(activite: Activite, equipeActive: List<Operateur>, posteId: String?): Boolean {
        if (activite != Activite.BOUTIQUE) return false
        if (posteId != null) return false
        // A single usable code never forces identification; it takes two or more.
        return CodesOperateur.utilisables(equipeActive).size >= 2
    }

    /**
     * Le comptoir est-il derrière le mur d'identification ? Il faut un compte
     * capable de l'ouvrir, et un patron avec code si [exigerLaPorteDuPatron].
     */
    fun murDuComptoir(
        comptoirActif: Boolean,
        comptoirFerme: Boolean,
        activite: Activite,
        equipeActive: List<Operateur>,
        enPosteId: String?,
        exigerLaPorteDuPatron: Boolean,
    ): Boolean {
        if (!comptoirActif) return false
        // A closed counter keeps the wall even where doitSIdentifier is false, for example outside
        // the shop.
        if (!comptoirFerme && !doitSIdentifier(activite, equipeActive, enPosteId)) return false
        val utilisables = CodesOperateur.utilisables(equipeActive)
        // Without the owner's door, any usable code is enough. With it, only a usable code on an
        // account holding every right counts.
        if (!exigerLaPorteDuPatron) return utilisables.isNotEmpty()
        return utilisables.any { aTousLesDroits(it) }
    }

    /**
     * Faut-il fermer le comptoir après une absence ? Oui si quelqu'un est en
     * poste et que l'application est en arrière-plan depuis au moins
     * [absenceMillis]. Une horloge revenue en arrière ne ferme rien.
     */
    fun doitFermerLeComptoir(
        quelquUnEnPoste: Boolean,
        sortieArrierePlan: Long?,
        maintenant: Long,
        absenceMillis: Long = ABSENCE_AVANT_FERMETURE_MS,
    ): Boolean {
        if (!quelquUnEnPoste) return false
        val sortie = sortieArrierePlan ?: return false
        val depuis = maintenant - sortie
        // A clock set back makes the gap negative, which keeps the counter open. Example: leaving
        // at 10_000 and returning at 130_000 gives 120_000, which reaches the default limit and
        // closes.
        if (depuis < 0) return false
        return depuis >= absenceMillis
    }

    /**
     * Le compte à promouvoir patron quand aucun actif n'a tous les droits et
     * qu'aucun n'a de code utilisable : le plus ancien.
     */
    fun patronARetablir(equipe: List<Operateur>): Operateur? {
        val actifs = actifs(equipe)
        // Returning early on an empty list keeps minBy below from throwing.
        if (actifs.isEmpty()) return null
        if (actifs.any { aTousLesDroits(it) }) return null
        if (CodesOperateur.utilisables(actifs).isNotEmpty()) return null
        // When creation times are equal, minBy keeps the first account in list order.
        return actifs.minBy { it.creeLe }
    }

    data class CasesChangees(
        val nom: String,
        val ajoutees: List<Droit>,
        val retirees: List<Droit>,
        val arrive: Boolean,
    )

    enum class PorteDuPoste {
        AUCUNE,
        ARRIVEE,
        CHOISIR_SON_CODE,
        SON_CODE,
    }
}
