package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.ui.GezeViewModel

/**
 * "$" in the descriptor marks ChoixRecu as a class nested in RecuPdf; renaming or moving it
 * requires updating this string.
 */
internal class ChoisirRecuRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "choisirRecu", "choisirRecu(Ltg/milawe/geze/domain/RecuPdf${'$'}ChoixRecu;)V", 0),
    Function1<RecuPdf.ChoixRecu, Unit> { override fun invoke(p1: RecuPdf.ChoixRecu) = (receiver as GezeViewModel).choisirRecu(p1) }
