package tg.milawe.geze

import kotlinx.datetime.LocalDate

import tg.milawe.geze.ui.GezeViewModel

/**
 * A null date is forwarded as is; the date is a kotlinx.datetime LocalDate.
 */
class VenteEcheanceRef(private val receiver: Any?) :
    (LocalDate?) -> Unit {
    override fun invoke(p1: LocalDate?) {
        (receiver as GezeViewModel).venteEcheance(p1)
    }
}
