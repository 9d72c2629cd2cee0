/*
 * Holds one sale customer, with a nullable phone and the Long doit.
 */
package tg.milawe.geze.ui

data class ClientVente(
    val id: String,
    val nom: String,
    val telephone: String?,
    val doit: Long,
)
