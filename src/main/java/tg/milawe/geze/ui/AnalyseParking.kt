package tg.milawe.geze.ui

/** Analyse utile : ce qui dépend du moment (affluence, comparaison). */
data class AnalyseParking(
    val entrees: Int,
    val sorties: Int,
    val encaisse: Long,
    val parEngin: List<LigneEngin> = emptyList(),
    val parHeure: List<Int> = emptyList(),
    val heureDePointe: Int? = null,
    val dureeMoyenneMinutes: Long? = null,
    val sortiesPrecedentes: Int = 0,
    val comparaisonDisponible: Boolean = false,
    val chart: List<PointChart> = emptyList(),  // évolution pour le graphique
)
