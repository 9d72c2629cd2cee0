package tg.milawe.geze

import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GezeViewModel

/** Référence à un paramètre (le passage) qui retourne les lignes rendues de l'aperçu. */
class ApercuPapierParkingRef(private val receiver: Any?) :
    (Passage) -> List<LigneRendue> {
    /**
     * No copy is made here; callers get exactly the list apercuPapierParking returns.
     */
    override fun invoke(p1: Passage): List<LigneRendue> =
        (receiver as GezeViewModel).apercuPapierParking(p1)
}
