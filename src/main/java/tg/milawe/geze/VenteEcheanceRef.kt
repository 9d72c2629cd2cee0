package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.datetime.LocalDate

import tg.milawe.geze.ui.GezeViewModel

/**
 * A null date is forwarded as is; the signature names the kotlinx.datetime LocalDate class.
 */
class VenteEcheanceRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "venteEcheance", "venteEcheance(Lkotlinx/datetime/LocalDate;)V", 0),
    (LocalDate?) -> Unit {
    override fun invoke(p1: LocalDate?) {
        (receiver as GezeViewModel).venteEcheance(p1)
    }
}
