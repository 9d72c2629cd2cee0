/*
 * Forwards a Boolean to venteRappelVeille on receiver, cast to GezeViewModel per call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class VenteRappelVeilleRef(private val receiver: Any?) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        (receiver as GezeViewModel).venteRappelVeille(p1)
    }
}
