/*
 * Passes a set of alert strings to vm.nettoyerAlertesVues and returns Unit.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class NettoyerAlertesVuesRef(
    private val vm: GezeViewModel,
) : (Set<String>) -> Unit {
    override fun invoke(alertes: Set<String>): Unit = vm.nettoyerAlertesVues(alertes)
}
