/*
 * Wraps effacerToutesLesDonnees as a Function0, casting the stored receiver on every invoke.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class EffacerToutesLesDonneesRef(private val receiver: Any) :
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).effacerToutesLesDonnees() }
