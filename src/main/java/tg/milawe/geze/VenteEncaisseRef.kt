package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Takes a non-null String and forwards it unchanged to venteEncaisse.
 */
class VenteEncaisseRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "venteEncaisse", "venteEncaisse(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p1: String) {
        (receiver as GezeViewModel).venteEncaisse(p1)
    }
}
