package tg.milawe.geze

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * The receiver is stored untyped and cast to GezeViewModel on each invoke, never at construction.
 */
internal class ChargerSessionsWebRef(r: Any) :
    FunctionReferenceImpl(0, r, GezeViewModel::class.java, "chargerSessionsWeb", "chargerSessionsWeb()V", 0),
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).chargerSessionsWeb() }
