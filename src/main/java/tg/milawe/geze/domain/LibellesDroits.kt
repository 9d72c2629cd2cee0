package tg.milawe.geze.domain

/**
 * Comment les droits se présentent à l'écran.
 *
 * On écrit ce que la personne fait, pas ce qu'elle est. « Faire une remise », « Sortir de
 * l'argent de la caisse » : du vocabulaire de boutique.
 */
object LibellesDroits {

    /** Le nom affiché de chaque droit. */
    fun libelle(d: Droit): String = when (d) {
        Droit.VENDRE -> "Vendre"
        Droit.CREDIT -> "Faire crédit"
        Droit.REMISE -> "Faire une remise"
        Droit.ANNULER -> "Annuler une vente"
        Droit.VOIR_STOCK -> "Voir le stock"
        Droit.VOIR_CREDITS -> "Voir les crédits"
        Droit.VOIR_NUMEROS -> "Voir les numéros des clients"
        Droit.VOIR_ANALYSE -> "Voir ce que ça rapporte"
        Droit.GERER_ARTICLE -> "Ajouter et modifier des articles"
        Droit.GERER_CLIENT -> "Ajouter des clients"
        Droit.CORRIGER -> "Corriger le stock"
        Droit.SORTIE_CAISSE -> "Sortir de l'argent de la caisse"
        Droit.CLOTURE -> "Clôturer la caisse"
    }

    /** Une phrase d'avertissement pour certains droits, ou null. */
    fun note(d: Droit): String? = when (d) {
        Droit.CREDIT -> "Elle pourra laisser partir de la marchandise sans être payée."
        Droit.VOIR_ANALYSE -> ""
        Droit.SORTIE_CAISSE -> "Elle pourra prendre de l'argent dans la caisse."
        else -> null
    }

    /** Les groupes de droits, dans l'ordre d'affichage. */
    val GROUPES: List<Pair<String, List<Droit>>> = listOf(
        "Vendre" to listOf(Droit.VENDRE, Droit.CREDIT, Droit.REMISE, Droit.ANNULER),
        "Voir" to listOf(Droit.VOIR_STOCK, Droit.VOIR_CREDITS, Droit.VOIR_NUMEROS, Droit.VOIR_ANALYSE),
        "Gérer" to listOf(Droit.GERER_ARTICLE, Droit.GERER_CLIENT, Droit.CORRIGER),
        "Caisse" to listOf(Droit.SORTIE_CAISSE, Droit.CLOTURE),
    )
}
