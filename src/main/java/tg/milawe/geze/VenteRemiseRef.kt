package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

/**
 * The discount arrives as a Long; arity stays 1.
 */
class VenteRemiseRef(private val receiver: Any?) :
    (Long) -> Unit {
    override fun invoke(p1: Long) {
        (receiver as GezeViewModel).venteRemise(p1)
    }
}
