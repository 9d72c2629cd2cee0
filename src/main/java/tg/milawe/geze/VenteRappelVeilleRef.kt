package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Same shape as VenteModeEncaisserRef: one Boolean forwarded to venteRappelVeille.
 */
class VenteRappelVeilleRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "venteRappelVeille", "venteRappelVeille(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        (receiver as GezeViewModel).venteRappelVeille(p1)
    }
}
