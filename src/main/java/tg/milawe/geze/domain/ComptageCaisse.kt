/*
 * Records a cash count for one service: the float, the counted total, and an optional expected
 * total and difference.
 */
package tg.milawe.geze.domain

data class ComptageCaisse(
    val serviceId: String,
    val ouvertLe: Long,
    val fermeLe: Long,
    val quiCle: String,
    val qui: String,
    val fond: Long,
    val attendu: Long?,
    val compte: Long,
    val ecart: Long?,
    val passeA: String?,
)
