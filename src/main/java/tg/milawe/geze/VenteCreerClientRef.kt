package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Unlike VenteClientRef, both strings here are non-null; argument order is kept unchanged.
 */
class VenteCreerClientRef(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, GezeViewModel::class.java, "venteCreerClient", "venteCreerClient(Ljava/lang/String;Ljava/lang/String;)V", 0),
    (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
        (receiver as GezeViewModel).venteCreerClient(p1, p2)
    }
}
