package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * One String argument, forwarded to choisirLogo; the receiver is cast on every call.
 */
internal class ChoisirLogoRef(private val receiver: Any) :
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).choisirLogo(p1) }
