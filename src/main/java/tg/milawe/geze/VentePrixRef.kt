package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 2 must match ventePrix taking an Int then a Long.
 */
class VentePrixRef(private val receiver: Any?) :
    (Int, Long) -> Unit {
    override fun invoke(p1: Int, p2: Long) {
        (receiver as GezeViewModel).ventePrix(p1, p2)
    }
}
