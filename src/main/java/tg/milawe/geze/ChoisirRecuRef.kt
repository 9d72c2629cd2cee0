package tg.milawe.geze

import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.ui.GezeViewModel

/**
 * The RecuPdf.ChoixRecu is forwarded unchanged to choisirRecu.
 */
internal class ChoisirRecuRef(private val receiver: Any) :
    Function1<RecuPdf.ChoixRecu, Unit> { override fun invoke(p1: RecuPdf.ChoixRecu) = (receiver as GezeViewModel).choisirRecu(p1) }
