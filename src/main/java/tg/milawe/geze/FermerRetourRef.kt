package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 0 must stay in step with Function0 and fermerRetour, which takes no argument.
 */
internal class FermerRetourRef(private val receiver: Any) :
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).fermerRetour() }
