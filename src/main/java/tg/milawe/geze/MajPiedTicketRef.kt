package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * One String argument, forwarded unchanged to majPiedTicket.
 */
internal class MajPiedTicketRef(private val receiver: Any) :
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).majPiedTicket(p1) }
