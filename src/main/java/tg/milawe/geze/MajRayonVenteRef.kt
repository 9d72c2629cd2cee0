package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * A null value is forwarded as is, so majRayonVente must accept null.
 */
class MajRayonVenteRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "majRayonVente", "majRayonVente(Ljava/lang/String;)V", 0),
    (String?) -> Unit {
    override fun invoke(p1: String?) {
        (receiver as GezeViewModel).majRayonVente(p1)
    }
}
