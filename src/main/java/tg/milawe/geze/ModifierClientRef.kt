/*
 * Forwards the old name, the new name and the code, in that order, to vm.modifierClient and
 * returns its Boolean.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class ModifierClientRef(
    private val vm: GezeViewModel,
) : (String, String, String) -> Boolean {
    override fun invoke(ancien: String, nouveau: String, code: String): Boolean =
        vm.modifierClient(ancien, nouveau, code)
}
