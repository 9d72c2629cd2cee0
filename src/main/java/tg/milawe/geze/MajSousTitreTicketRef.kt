package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Wraps a receiver as a one-argument String function; invoke fails with ClassCastException unless
 * the receiver is a GezeViewModel.
 */
internal class MajSousTitreTicketRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "majSousTitreTicket", "majSousTitreTicket(Ljava/lang/String;)V", 0),
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).majSousTitreTicket(p1) }
