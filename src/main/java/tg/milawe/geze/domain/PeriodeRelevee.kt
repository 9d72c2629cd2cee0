package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/** Lecture en clair d'une période. */
object PeriodeRelevee {

    /**
     * Indexed by monthNumber - 1, so January must stay first.
     */
    private val MOIS = listOf(
        "janvier", "février", "mars", "avril", "mai", "juin",
        "juillet", "août", "septembre", "octobre", "novembre", "décembre",
    )

    /** « 1er juillet 2025 », « 14 juillet 2025 ». */
    fun jour(date: LocalDate): String {
        // Only day 1 takes the ordinal: 1 gives « 1er », 14 stays « 14 ».
        val quantieme = if (date.day == 1) "1er" else date.day.toString()
        return "$quantieme ${MOIS[date.monthNumber - 1]} ${date.year}"
    }

    /**
     * La période en français d'usage : « Du 1er juillet 2025 au 31 juillet
     * 2025 », « Depuis le 1er juillet 2025 », « Jusqu'au … ». À défaut,
     * [secours].
     */
    fun phrase(debut: LocalDate?, fin: LocalDate?, secours: String = "Tout l'historique"): String =
        when {
            // Checked before the range case, else a single day reads « Du … au … ».
            debut != null && fin != null && debut == fin -> "Le ${jour(debut)}"
            debut != null && fin != null -> "Du ${jour(debut)} au ${jour(fin)}"
            debut != null -> "Depuis le ${jour(debut)}"
            fin != null -> "Jusqu'au ${jour(fin)}"
            else -> secours
        }
}
