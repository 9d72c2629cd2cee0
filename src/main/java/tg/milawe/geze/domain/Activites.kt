package tg.milawe.geze.domain

object Activites {
    /** Nombre maximal d'onglets dans la barre du bas. */
    const val MAX_ONGLETS = 4

    /**
     * Every list holds exactly MAX_ONGLETS entries. PERSONNEL ignores mode.
     */
    fun onglets(activite: Activite, mode: ModeBoutique = ModeBoutique.PATRON): List<Onglet> = when (activite) {
        Activite.PERSONNEL -> listOf(Onglet.ACCUEIL, Onglet.HISTORIQUE, Onglet.ANALYSE, Onglet.DETTES)

        // PATRON : Accueil / Historique / Ventes / Crédits.
        Activite.BOUTIQUE -> when (mode) {
            ModeBoutique.PATRON -> listOf(Onglet.ACCUEIL, Onglet.HISTORIQUE, Onglet.VENTES, Onglet.CREDITS)
            // CAISSIER : Ventes / Stock / Crédits / Caisse.
            ModeBoutique.CAISSIER -> listOf(Onglet.VENTES, Onglet.STOCK, Onglet.CREDITS, Onglet.CAISSE)
        }

        // PATRON : Accueil / Historique / Parking / Dedans.
        Activite.PARKING -> when (mode) {
            // PARKING reuses ModeBoutique for its patron and cashier views. Both views keep
            // PARKING and DEDANS, and the cashier view trades Accueil for Caisse.
            ModeBoutique.PATRON -> listOf(Onglet.ACCUEIL, Onglet.HISTORIQUE, Onglet.PARKING, Onglet.DEDANS)
            // CAISSIER : Parking / Dedans / Historique / Caisse.
            ModeBoutique.CAISSIER -> listOf(Onglet.PARKING, Onglet.DEDANS, Onglet.HISTORIQUE, Onglet.CAISSE)
        }
    }

    /**
     * Le compte à rouvrir après une bascule : le compte mémorisé ([memorise]) s'il est
     * encore parmi [comptesVivants], sinon le compte actuel ([compteActuel]).
     */
    fun compteApresBascule(
        memorise: String?,
        compteActuel: String?,
        comptesVivants: List<String>,
    ): String? = memorise?.takeIf { it in comptesVivants } ?: compteActuel
}
