package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * Plage de dates d'un filtre (« de … à … »). Les deux bornes sont
 * **optionnelles**.
 *
 * `debut`/`fin` = null ⟹ borne ouverte de ce côté.
 */
data class PlageDates(
    val debut: LocalDate? = null,
    val fin: LocalDate? = null,
) {
    val estOuverte: Boolean get() = debut == null && fin == null

    /**
     * Both bounds are inclusive; a null bound accepts every date on its side.
     */
    fun contient(date: LocalDate): Boolean =
        (debut == null || date >= debut) && (fin == null || date <= fin)

    companion object {
        /** Aucune borne = tout. */
        val TOUT = PlageDates()

        /**
         * Construit une plage ; des bornes croisées sont remises dans l'ordre.
         */
        fun de(debut: LocalDate?, fin: LocalDate?): PlageDates =
            if (debut != null && fin != null && fin < debut) {
                // Swapped so debut ≤ fin; with a null bound there is no order to check.
                PlageDates(debut = fin, fin = debut)
            } else {
                PlageDates(debut = debut, fin = fin)
            }
    }
}
