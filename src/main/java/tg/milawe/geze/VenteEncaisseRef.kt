/*
 * Forwards each String to venteEncaisse on receiver, cast to GezeViewModel per call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class VenteEncaisseRef(private val receiver: Any?) :
    (String) -> Unit {
    override fun invoke(p1: String) {
        (receiver as GezeViewModel).venteEncaisse(p1)
    }
}
