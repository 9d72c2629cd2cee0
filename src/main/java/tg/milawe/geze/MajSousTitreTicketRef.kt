/*
 * Forwards one String unchanged to majSousTitreTicket through a Function1 wrapper.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MajSousTitreTicketRef(private val receiver: Any) :
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).majSousTitreTicket(p1) }
