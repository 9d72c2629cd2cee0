/*
 * Holds an account's id, name, solde and three separate Int counts.
 */
package tg.milawe.geze.ui

data class CompteArchive(
    val id: String,
    val nom: String,
    val solde: Long,
    val nbEffacees: Int,
    val nbDettes: Int,
    val nbOrphelins: Int,
)
