package tg.milawe.geze

import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.ui.GezeViewModel

/**
 * The EnvoiWhatsApp.Format is forwarded unchanged to retenirEnvoiWhatsApp.
 */
internal class RetenirEnvoiWhatsAppRef(private val receiver: Any) :
    Function1<EnvoiWhatsApp.Format, Unit> { override fun invoke(p1: EnvoiWhatsApp.Format) = (receiver as GezeViewModel).retenirEnvoiWhatsApp(p1) }
