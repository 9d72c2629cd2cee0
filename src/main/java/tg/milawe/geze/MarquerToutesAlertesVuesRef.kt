/*
 * Hands a whole set of alert strings to vm.marquerToutesAlertesVues in a single call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MarquerToutesAlertesVuesRef(
    private val vm: GezeViewModel,
) : (Set<String>) -> Unit {
    override fun invoke(alertes: Set<String>): Unit = vm.marquerToutesAlertesVues(alertes)
}
