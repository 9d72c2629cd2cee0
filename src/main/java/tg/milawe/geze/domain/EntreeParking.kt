package tg.milawe.geze.domain

/** Les données relevées à l’entrée du parking. */
data class EntreeParking(
    val typeEnginId: String,
    val plaque: String,
    val plaqueRemorque: String? = null,
    val couleur: String? = null,
)
