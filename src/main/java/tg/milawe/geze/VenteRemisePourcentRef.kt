package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * The percentage is forwarded as a plain Int, with no range check here.
 */
class VenteRemisePourcentRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "venteRemisePourcent", "venteRemisePourcent(I)V", 0),
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        (receiver as GezeViewModel).venteRemisePourcent(p1)
    }
}
