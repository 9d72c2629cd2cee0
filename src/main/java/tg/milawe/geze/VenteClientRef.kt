package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Both strings may be null and are forwarded in the same order.
 */
class VenteClientRef(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, GezeViewModel::class.java, "venteClient", "venteClient(Ljava/lang/String;Ljava/lang/String;)V", 0),
    (String?, String?) -> Unit {
    override fun invoke(p1: String?, p2: String?) {
        (receiver as GezeViewModel).venteClient(p1, p2)
    }
}
