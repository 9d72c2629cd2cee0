/*
 * Forwards a name to vm.archiverOperateur as a plain (String) -> Boolean and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class ArchiverOperateurRef(
    private val vm: GezeViewModel,
) : (String) -> Boolean {
    override fun invoke(nom: String): Boolean = vm.archiverOperateur(nom)
}
