/*
 * Immutable state whose defaults are: not in progress, window "jour", empty members and log, and
 * no recuLe or message.
 */
package tg.milawe.geze.ui

data class EquipeEtat(
    val enCours: Boolean = false,
    val fenetre: String = "jour",
    val boutique: String = "",
    val membres: List<MembreEquipe> = emptyList(),
    val journal: List<LigneFil> = emptyList(),
    val recuLe: Long? = null,
    val message: String? = null,
)
