package tg.milawe.geze.ui

/** Un arrivage de réapprovisionnement : nom et quantité. */
data class ArrivageReappro(val nom: String, val quantite: Int)
