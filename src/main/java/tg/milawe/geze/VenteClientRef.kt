/*
 * Passes both nullable Strings, in order, to venteClient on receiver cast as GezeViewModel.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class VenteClientRef(private val receiver: Any?) :
    (String?, String?) -> Unit {
    override fun invoke(p1: String?, p2: String?) {
        (receiver as GezeViewModel).venteClient(p1, p2)
    }
}
