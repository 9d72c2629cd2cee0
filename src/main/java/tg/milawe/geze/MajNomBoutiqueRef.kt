package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

// ── Références liées aux méthodes de GezeViewModel ────
internal class MajNomBoutiqueRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "majNomBoutique", "majNomBoutique(Ljava/lang/String;)V", 0),
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).majNomBoutique(p1) }
