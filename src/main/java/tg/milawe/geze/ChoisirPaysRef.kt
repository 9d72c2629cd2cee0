package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.domain.Pays
import tg.milawe.geze.ui.GezeViewModel

/**
 * The signature string must name the fully qualified Pays class, matching the parameter type.
 */
class ChoisirPaysRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "choisirPays", "choisirPays(Ltg/milawe/geze/domain/Pays;)V", 0),
    (Pays) -> Unit {
    override fun invoke(p1: Pays) {
        (receiver as GezeViewModel).choisirPays(p1)
    }
}
