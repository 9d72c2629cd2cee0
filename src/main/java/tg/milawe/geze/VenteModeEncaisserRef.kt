package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * One Boolean, forwarded to venteModeEncaisser; arity must stay 1.
 */
class VenteModeEncaisserRef(private val receiver: Any?) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        (receiver as GezeViewModel).venteModeEncaisser(p1)
    }
}
