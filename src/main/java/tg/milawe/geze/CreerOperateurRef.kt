/*
 * Adapts vm.creerOperateur to a (String, String, Set<Droit>) -> Boolean, so callers need only this
 * function type and not the ViewModel.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Droit
import tg.milawe.geze.ui.GezeViewModel

internal class CreerOperateurRef(
    private val vm: GezeViewModel,
) : (String, String, Set<Droit>) -> Boolean {
    override fun invoke(login: String, code: String, droits: Set<Droit>): Boolean =
        vm.creerOperateur(login, code, droits)
}
