package tg.milawe.geze

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 0 must stay in step with Function0 and the "()V" descriptor.
 */
internal class FermerRetourRef(r: Any) :
    FunctionReferenceImpl(0, r, GezeViewModel::class.java, "fermerRetour", "fermerRetour()V", 0),
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).fermerRetour() }
