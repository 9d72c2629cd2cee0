package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 2 and "(IJ)V" must match ventePrix taking an Int then a Long.
 */
class VentePrixRef(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, GezeViewModel::class.java, "ventePrix", "ventePrix(IJ)V", 0),
    (Int, Long) -> Unit {
    override fun invoke(p1: Int, p2: Long) {
        (receiver as GezeViewModel).ventePrix(p1, p2)
    }
}
