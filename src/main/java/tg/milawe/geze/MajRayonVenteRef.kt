/*
 * Forwards a nullable String to majRayonVente on receiver, cast to GezeViewModel per call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class MajRayonVenteRef(private val receiver: Any?) :
    (String?) -> Unit {
    override fun invoke(p1: String?) {
        (receiver as GezeViewModel).majRayonVente(p1)
    }
}
