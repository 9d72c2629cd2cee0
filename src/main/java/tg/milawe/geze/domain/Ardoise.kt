/*
 * Immutable value that groups a named entry's SensDette direction, amounts, LigneArdoise lines,
 * lateness counts and two optional timestamps.
 */
package tg.milawe.geze.domain

data class Ardoise(
    val cle: String,
    val personneId: String?,
    val nom: String,
    val telephone: String?,
    val sens: SensDette,
    val doit: Long,
    val lignes: List<LigneArdoise>,
    val enRetard: Long,
    val joursDeRetard: Int,
    val depuisMillis: Long?,
    val echeanceMillis: Long?,
)
