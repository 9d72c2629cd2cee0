package tg.milawe.geze

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.ui.GezeViewModel

/**
 * Dit à AndroidX comment bâtir [GezeViewModel], qui reçoit le [Graphe]
 * comme bagage.
 */
class FabriqueViewModel(private val graph: Graphe) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and GezeViewModel is always built; requesting any other type throws
     * ClassCastException where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        GezeViewModel(graph) as T
}
