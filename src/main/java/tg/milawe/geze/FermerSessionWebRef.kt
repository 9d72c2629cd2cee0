package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * The argument is a String?, so a null argument is passed through to fermerSessionWeb.
 */
internal class FermerSessionWebRef(private val receiver: Any) :
    Function1<String?, Unit> { override fun invoke(p1: String?) = (receiver as GezeViewModel).fermerSessionWeb(p1) }
