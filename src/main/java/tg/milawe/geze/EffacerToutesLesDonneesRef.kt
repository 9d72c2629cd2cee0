package tg.milawe.geze

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Binds effacerToutesLesDonnees with no argument; any object not a GezeViewModel fails only when
 * invoked.
 */
internal class EffacerToutesLesDonneesRef(r: Any) :
    FunctionReferenceImpl(0, r, GezeViewModel::class.java, "effacerToutesLesDonnees", "effacerToutesLesDonnees()V", 0),
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).effacerToutesLesDonnees() }
