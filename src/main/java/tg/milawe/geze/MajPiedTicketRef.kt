package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * The name and descriptor strings must match majPiedTicket exactly, since reflection on the
 * reference reads them.
 */
internal class MajPiedTicketRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "majPiedTicket", "majPiedTicket(Ljava/lang/String;)V", 0),
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).majPiedTicket(p1) }
