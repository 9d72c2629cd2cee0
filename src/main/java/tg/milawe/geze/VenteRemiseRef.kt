package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * The signature "(J)V" means the discount arrives as a Long; arity stays 1.
 */
class VenteRemiseRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "venteRemise", "venteRemise(J)V", 0),
    (Long) -> Unit {
    override fun invoke(p1: Long) {
        (receiver as GezeViewModel).venteRemise(p1)
    }
}
