package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 0: invoking simply runs consommerEnseignementSwipe on the receiver.
 */
class ConsommerEnseignementSwipeRef(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, GezeViewModel::class.java, "consommerEnseignementSwipe", "consommerEnseignementSwipe()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as GezeViewModel).consommerEnseignementSwipe()
    }
}
