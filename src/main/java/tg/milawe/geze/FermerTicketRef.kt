package tg.milawe.geze

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Binds fermerTicket with no argument; the receiver cast happens at invoke time.
 */
internal class FermerTicketRef(r: Any) :
    FunctionReferenceImpl(0, r, GezeViewModel::class.java, "fermerTicket", "fermerTicket()V", 0),
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).fermerTicket() }
