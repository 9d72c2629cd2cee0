package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 0 matches effacerLogo, which takes no argument.
 */
internal class EffacerLogoRef(private val receiver: Any) :
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).effacerLogo() }
