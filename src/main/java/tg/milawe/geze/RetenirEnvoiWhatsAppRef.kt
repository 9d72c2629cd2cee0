package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.ui.GezeViewModel

/**
 * Format is nested in EnvoiWhatsApp, hence the escaped "$" separator in the descriptor string.
 */
internal class RetenirEnvoiWhatsAppRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "retenirEnvoiWhatsApp", "retenirEnvoiWhatsApp(Ltg/milawe/geze/domain/EnvoiWhatsApp\$Format;)V", 0),
    Function1<EnvoiWhatsApp.Format, Unit> { override fun invoke(p1: EnvoiWhatsApp.Format) = (receiver as GezeViewModel).retenirEnvoiWhatsApp(p1) }
