/*
 * Exposes GezeViewModel.chargerSessionsWeb as a no-argument function value, casting the receiver
 * on each call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class ChargerSessionsWebRef(private val receiver: Any) :
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).chargerSessionsWeb() }
