/*
 * Forwards the current name, then the new one, to vm.renommerOperateur and returns its Boolean.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class RenommerOperateurRef(
    private val vm: GezeViewModel,
) : (String, String) -> Boolean {
    override fun invoke(nom: String, nouveauNom: String): Boolean = vm.renommerOperateur(nom, nouveauNom)
}
