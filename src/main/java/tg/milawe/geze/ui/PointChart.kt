package tg.milawe.geze.ui

/** Un point du diagramme du rapport. */
data class PointChart(
    val libelle: String,
    val entrees: Long,
    val sorties: Long,
    /** Bucket en cours d'écoulement (jour J, semaine en cours…). */
    val actuel: Boolean,
)
