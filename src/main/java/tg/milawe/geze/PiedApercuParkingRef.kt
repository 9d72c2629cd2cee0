package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GezeViewModel

class PiedApercuParkingRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "piedApercuParking", "piedApercuParking(Ltg/milawe/geze/domain/Passage;)Ljava/util/List;", 0),
    (Passage) -> List<LigneRendue> {
    /**
     * Same shape as ApercuPapierParkingRef; the list from piedApercuParking is returned without
     * copying here.
     */
    override fun invoke(p1: Passage): List<LigneRendue> =
        (receiver as GezeViewModel).piedApercuParking(p1)
}
