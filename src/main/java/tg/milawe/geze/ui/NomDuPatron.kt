package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Ventes

suspend fun nomDuPatron(entre: List<Operateur>, mien: String?): String? {
    // The result may be null, and both arguments are passed on unchanged.
    val patron = Ventes.nomDuPatron(entre, mien)
    return patron
}
