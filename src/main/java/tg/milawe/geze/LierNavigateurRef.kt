/*
 * Forwards the id and the enArriere flag unchanged to vm.lierNavigateur, and returns Unit.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class LierNavigateurRef(
    private val vm: GezeViewModel,
) : (String, Boolean) -> Unit {
    override fun invoke(id: String, enArriere: Boolean) {
        vm.lierNavigateur(id, enArriere)
    }
}
