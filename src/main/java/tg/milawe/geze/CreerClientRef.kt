/*
 * Passes the name and code to vm.creerClient as a two-argument function and returns its Boolean.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class CreerClientRef(
    private val vm: GezeViewModel,
) : (String, String) -> Boolean {
    override fun invoke(nom: String, code: String): Boolean = vm.creerClient(nom, code)
}
