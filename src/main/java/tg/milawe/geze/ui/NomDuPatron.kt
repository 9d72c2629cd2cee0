package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Ventes

suspend fun nomDuPatron(entre: List<Operateur>, mien: String?): String? {
    // A null mien is passed on as an empty profile name.
    val patron = Ventes.nomDuPatron(entre, mien.orEmpty())
    return patron
}
