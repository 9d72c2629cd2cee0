package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

// Références aux méthodes du ViewModel, passées telles quelles aux écrans.
internal class MarquerAlerteVueRef(
    private val vm: GezeViewModel,
) : (String) -> Unit {
    /**
     * Implements (String) -> Unit so screens can call it as a plain lambda.
     */
    override fun invoke(alerte: String): Unit = vm.marquerAlerteVue(alerte)
}
