package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * Référence liée à [GezeViewModel.venteQuantite] : transmet les deux entiers reçus au modèle.
 */
class VenteQuantiteRef(private val receiver: Any?) :
    (Int, Int) -> Unit {
    /**
     * The receiver is cast on every call, so a wrong receiver fails here, not at construction.
     */
    override fun invoke(p1: Int, p2: Int) {
        (receiver as GezeViewModel).venteQuantite(p1, p2)
    }
}
