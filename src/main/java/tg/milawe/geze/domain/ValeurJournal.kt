/*
 * Sealed set of cell values for a column: a word, an amount, or a unit gap.
 */
package tg.milawe.geze.domain

/** Une valeur affichée dans une colonne. */
sealed interface ValeurJournal {
    data class Mot(val texte: String, val ton: TonJournal) : ValeurJournal
    data class Argent(val minor: Long, val prefixe: String, val ton: TonJournal) : ValeurJournal
    data class Unites(val ecart: Int) : ValeurJournal
}
