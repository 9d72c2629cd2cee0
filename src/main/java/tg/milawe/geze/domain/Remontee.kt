package tg.milawe.geze.domain

object Remontee {
    const val GENRES = "comptes,operations,dettes,articles,ventes,lignesVente,rayons,ajustementsStock,servicesCaisse,personnes,categories,operateurs,typesEngin,passages,caissesPro,droitsEquipe"

    /**
     * Keeps records dated exactly at the cursor, so a record sharing the cursor's millisecond is
     * sent again rather than lost. An empty list gives an empty result.
     */
    fun <T> depuis(entites: List<T>, curseur: Long, modifieLe: (T) -> Long): List<T> =
        entites.filter { modifieLe(it) >= curseur }

    /**
     * The cursor never moves back. With curseur 100 and records at 90 and 150, the result is 150.
     * With no records it stays 100.
     */
    fun <T> curseurApres(envoyees: List<T>, curseur: Long, modifieLe: (T) -> Long): Long =
        maxOf(curseur, envoyees.maxOfOrNull(modifieLe) ?: curseur)

    /**
     * Apres une restauration, sur une branche, une fusion qui a ajoute ou
     * remplace des enregistrements fait repartir le curseur de zero.
     */
    fun curseurApresRestauration(curseur: Long, branche: Boolean, fusions: List<Fusion<*>>): Long {
        // Outside a branch, a restore leaves the cursor as it is.
        if (!branche) return curseur
        if (fusions.isEmpty()) return curseur
        // The cursor is reset only when a merge added or replaced at least one record.
        val levee = fusions.any { it.ajoutes + it.remplaces > 0 }
        // A cursor of zero makes the next upload resend every record.
        return if (levee) 0L else curseur
    }

    /** Avance toleree du curseur sur l'heure courante : un jour. */
    const val AVANCE_TOLEREE = 24 * 60 * 60 * 1000L

    /** Vrai si le curseur depasse maintenant de plus que l'avance toleree. */
    fun curseurDansLeFutur(curseur: Long, maintenant: Long): Boolean =
        curseur > maintenant + AVANCE_TOLEREE

    /**
     * Curseur accuse apres une remontee. Si le serveur attend moins que notre
     * reference, son accuse devient la reference ; sinon on garde le plus grand
     * du curseur local et de celui propose par l'app.
     */
    fun curseurApresAccuse(local: Long, proposeParLApp: Long, attenduParLeServeur: Long): Long =
        if (attenduParLeServeur < local) attenduParLeServeur else maxOf(local, proposeParLApp)

    @Suppress("LongParameterList")
    fun lot(
        activite: Activite, curseur: Long, devise: Devise,
        comptes: List<Compte>, operations: List<Operation>, dettes: List<Dette>,
        articles: List<Article>, ventes: List<Vente>, lignesVente: List<LigneVente>,
        rayons: List<Rayon>, ajustementsStock: List<AjustementStock>,
        servicesCaisse: List<ServiceCaisse>, personnes: List<Personne>,
        categories: List<Categorie>, operateurs: List<Operateur>,
        typesEngin: List<TypeEngin> = emptyList(),
        passages: List<Passage> = emptyList(),
        /** Remontee complete sans filtre d'activite. */
        avecPersonnel: Boolean = false,
        /**
         * Borne haute des dates prises en compte pour le curseur accuse.
         * Par defaut : aucune borne.
         */
        maintenant: Long = Long.MAX_VALUE
    ): LotRemontee {
        // Sans avecPersonnel, on ne garde que le carnet de l'activite.
        val pro = activite != Activite.PERSONNEL
        val comptesVisibles = if (avecPersonnel) comptes else
            if (pro) Separation.comptesPro(comptes) else Separation.comptesDe(comptes, activite)
        // This local shadows the parameter, so the code below sees only the kept operations. It is
        // still filtered against the full account list.
        val operations = if (avecPersonnel) operations else
            if (pro) Separation.visiblesPro(operations, comptes) else Separation.visibles(operations, comptes, activite)
        val dettes = if (avecPersonnel) dettes else
            if (pro) Separation.dettesPro(dettes, comptes, ventes) else Separation.dettesVues(dettes, comptes, activite, ventes)
        // This uses the filtered operations and debts, so it must stay after them. The sales are
        // not filtered.
        val personnelles = if (avecPersonnel) personnes.map { it.id }.toSet() else personnesDe(ventes, operations, dettes, personnes)
        // Without avecPersonnel, only categories named by a kept operation are eligible.
        val employes = if (avecPersonnel) categories.map { it.id }.toSet() else operations.mapNotNull { it.categorieId }.toSet()

        val lot = LotRemontee(
            devise = devise,
            comptes = depuis(comptesVisibles, curseur) { it.modifieLe },
            operations = depuis(operations, curseur) { it.modifieLe },
            dettes = depuis(dettes, curseur) { it.modifieLe },
            articles = depuis(articles, curseur) { it.modifieLe },
            ventes = depuis(ventes, curseur) { it.modifieLe },
            lignesVente = depuis(lignesVente, curseur) { it.modifieLe },
            rayons = depuis(rayons, curseur) { it.modifieLe },
            ajustementsStock = depuis(ajustementsStock, curseur) { it.modifieLe },
            servicesCaisse = depuis(servicesCaisse, curseur) { it.modifieLe },
            typesEngin = depuis(typesEngin, curseur) { it.modifieLe },
            passages = depuis(passages, curseur) { it.modifieLe },
            // On n'envoie que les personnes rattachees a une vente ou a une dette retenue.
            personnes = depuis(personnes.filter { it.id in personnelles }, curseur) { it.modifieLe },
            // Meme principe : une categorie ne part que si une operation retenue la designe.
            categories = depuis(categories.filter { it.id in employes }, curseur) { it.modifieLe },
            // L'operateur part sans son secret.
            operateurs = depuis(operateurs, curseur) { it.modifieLe }.map { it.sansSecret() },
            curseurPropose = curseur
        )
        // The cursor comes from what is actually sent, with each date capped at maintenant. With
        // curseur 100, maintenant 500 and a record dated 900, the cursor becomes 500. Because
        // depuis keeps dates at or above the cursor, that record goes out again next time.
        return lot.copy(curseurPropose = curseurDe(lot, curseur, maintenant))
    }

    /** Les personnes rattachees aux ventes (leur client) ou aux dettes. */
    fun personnesDe(
        ventes: List<Vente>, operations: List<Operation>, dettes: List<Dette>, personnes: List<Personne>
    ): Set<String> {
        // Sales whose client cannot be found add nothing.
        val clients = ventes.mapNotNull { Ventes.clientDe(it, operations, dettes, personnes)?.id }
        val emprunteurs = dettes.mapNotNull { it.personneId }
        // A person who is both a client and a borrower appears once.
        return (clients + emprunteurs).toSet()
    }

    /** Copie de l'operateur sans son secret. */
    private fun Operateur.sansSecret() =
        OperateurRemonte(id, nom, creeLe, modifieLe, supprimeLe, droits)

    /** Le curseur avance jusqu'a la date la plus recente de ce qui part. */
    private fun curseurDe(lot: LotRemontee, curseur: Long, maintenant: Long): Long =
        curseur
            .lire(maintenant, lot.comptes) { it.modifieLe }
            .lire(maintenant, lot.operations) { it.modifieLe }
            .lire(maintenant, lot.dettes) { it.modifieLe }
            .lire(maintenant, lot.articles) { it.modifieLe }
            .lire(maintenant, lot.ventes) { it.modifieLe }
            .lire(maintenant, lot.lignesVente) { it.modifieLe }
            .lire(maintenant, lot.rayons) { it.modifieLe }
            .lire(maintenant, lot.ajustementsStock) { it.modifieLe }
            .lire(maintenant, lot.servicesCaisse) { it.modifieLe }
            .lire(maintenant, lot.personnes) { it.modifieLe }
            .lire(maintenant, lot.categories) { it.modifieLe }
            .lire(maintenant, lot.operateurs) { it.modifieLe }
            .lire(maintenant, lot.typesEngin) { it.modifieLe }
            .lire(maintenant, lot.passages) { it.modifieLe }

    // Chaque date est bornee a maintenant avant de faire avancer le curseur.
    private fun <T> Long.lire(maintenant: Long, liste: List<T>, modifieLe: (T) -> Long): Long =
        maxOf(this, liste.maxOfOrNull { minOf(modifieLe(it), maintenant) } ?: this)
}
