/*
 * Plain data holder for one seller's figures over a period.
 */
package tg.milawe.geze.domain

data class VendeurDeLaPeriode(
    val nom: String,
    val estMoi: Boolean,
    val vendu: Long,
    val nbTickets: Int,
    val credit: Long,
    val part: Int,
    val teinte: TeinteEquipe,
)
