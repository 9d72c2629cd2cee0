package tg.milawe.geze

import tg.milawe.geze.domain.Pays
import tg.milawe.geze.ui.GezeViewModel

/**
 * The chosen Pays is forwarded unchanged to choisirPays.
 */
class ChoisirPaysRef(private val receiver: Any?) :
    (Pays) -> Unit {
    override fun invoke(p1: Pays) {
        (receiver as GezeViewModel).choisirPays(p1)
    }
}
