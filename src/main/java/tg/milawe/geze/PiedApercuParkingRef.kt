/*
 * Returns whatever piedApercuParking builds for the Passage; receiver is cast only when invoked,
 * so a wrong receiver fails then.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GezeViewModel

class PiedApercuParkingRef(private val receiver: Any?) :
    (Passage) -> List<LigneRendue> {
    override fun invoke(p1: Passage): List<LigneRendue> =
        (receiver as GezeViewModel).piedApercuParking(p1)
}
