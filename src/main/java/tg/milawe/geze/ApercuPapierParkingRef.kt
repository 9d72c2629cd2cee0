package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GezeViewModel

/** Référence à un paramètre (le passage) qui retourne les lignes rendues de l'aperçu. */
class ApercuPapierParkingRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "apercuPapierParking", "apercuPapierParking(Ltg/milawe/geze/domain/Passage;)Ljava/util/List;", 0),
    (Passage) -> List<LigneRendue> {
    /**
     * No copy is made here; callers get exactly the list apercuPapierParking returns, declared as
     * java.util.List in the signature.
     */
    override fun invoke(p1: Passage): List<LigneRendue> =
        (receiver as GezeViewModel).apercuPapierParking(p1)
}
