package tg.milawe.geze.domain

/** Le format d'impression d'un ticket. */
data class FormatTicket(
    /** Largeur de la page d'impression. */
    val largeur: Int,
    /** La page se plie. */
    val plie: Boolean,
)
