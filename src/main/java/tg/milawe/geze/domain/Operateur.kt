package tg.milawe.geze.domain

/** Un opérateur. Le code n'est jamais stocké : seuls son hash
 *  (codeHash), son sel (codeSel) et le nombre d'itérations (codeIterations) le sont.
 *  Conserver les [droits] dans un Set évite les entrées en doublon. */
data class Operateur(
    val id: String,
    val nom: String,
    val codeHash: String,
    val codeSel: String,
    /** Nombre d'itérations de la dérivation du code. */
    val codeIterations: Int,
    val droits: Set<Droit> = emptySet(),
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null
)
