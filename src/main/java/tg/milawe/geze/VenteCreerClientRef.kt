/*
 * Passes two non-null Strings, in the same order, to venteCreerClient on the GezeViewModel
 * receiver.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class VenteCreerClientRef(private val receiver: Any?) :
    (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
        (receiver as GezeViewModel).venteCreerClient(p1, p2)
    }
}
