package tg.milawe.geze.domain

/** Ticket d'entrée parking. */
data class TicketParking(
    val nomParking: String,
    val sousTitres: List<String> = emptyList(),
    val numeroTexte: String,
    val plaque: String,
    val plaqueRemorque: String? = null,
    val avecCasques: Boolean = false,
    val engin: String,
    val entreeTexte: String,
    val tarifTexte: String?,
    val paye: Long?,
    val deviseTexte: String = " F",
    val sansEncaissement: Boolean = false,
    val pied: List<String> = emptyList(),
)
