package tg.milawe.geze

import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.ui.GezeViewModel

/**
 * The chosen CouleurRecu is forwarded unchanged to choisirCouleurRecu.
 */
internal class ChoisirCouleurRecuRef(private val receiver: Any) :
    Function1<CouleurRecu, Unit> { override fun invoke(p1: CouleurRecu) = (receiver as GezeViewModel).choisirCouleurRecu(p1) }
