package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.ui.GezeViewModel

/**
 * The descriptor names CouleurRecu by its full package path, so moving that type requires updating
 * this string.
 */
internal class ChoisirCouleurRecuRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "choisirCouleurRecu", "choisirCouleurRecu(Ltg/milawe/geze/domain/CouleurRecu;)V", 0),
    Function1<CouleurRecu, Unit> { override fun invoke(p1: CouleurRecu) = (receiver as GezeViewModel).choisirCouleurRecu(p1) }
