package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

// ── Références liées aux méthodes de GezeViewModel ────
internal class MajNomBoutiqueRef(private val receiver: Any) :
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).majNomBoutique(p1) }
