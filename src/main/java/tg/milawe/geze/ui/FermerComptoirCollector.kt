package tg.milawe.geze.ui

import kotlinx.coroutines.flow.FlowCollector

/** Ferme le comptoir dès qu'une valeur vraie est reçue. */
internal class FermerComptoirCollector(private val model: GezeViewModel) : FlowCollector<Boolean> {
    /**
     * False is ignored; every true emission calls fermerComptoir again.
     */
    override suspend fun emit(value: Boolean) {
        if (value) model.fermerComptoir()
    }
}
