/*
 * Forwards a name and a set of Droit values to vm.majDroits, and returns Unit.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Droit
import tg.milawe.geze.ui.GezeViewModel

internal class MajDroitsRef(
    private val vm: GezeViewModel,
) : (String, Set<Droit>) -> Unit {
    override fun invoke(nom: String, droit: Set<Droit>): Unit = vm.majDroits(nom, droit)
}
