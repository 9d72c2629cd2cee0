/*
 * Forwards the name, then the code, to vm.poserCode and returns its Boolean result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class PoserCodeRef(
    private val vm: GezeViewModel,
) : (String, String) -> Boolean {
    override fun invoke(nom: String, code: String): Boolean = vm.poserCode(nom, code)
}
