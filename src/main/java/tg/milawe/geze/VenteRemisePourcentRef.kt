/*
 * Forwards an Int to venteRemisePourcent on receiver, cast to GezeViewModel per call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class VenteRemisePourcentRef(private val receiver: Any?) :
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        (receiver as GezeViewModel).venteRemisePourcent(p1)
    }
}
