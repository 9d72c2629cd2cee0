package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * The Boolean maps to "Z" in the signature string; arity must stay 1.
 */
class VenteModeEncaisserRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "venteModeEncaisser", "venteModeEncaisser(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        (receiver as GezeViewModel).venteModeEncaisser(p1)
    }
}
