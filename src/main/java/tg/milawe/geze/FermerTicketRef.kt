/*
 * Exposes fermerTicket as a Function0, casting the receiver to GezeViewModel on each call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class FermerTicketRef(private val receiver: Any) :
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).fermerTicket() }
