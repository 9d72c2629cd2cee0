package tg.milawe.geze.ui

/** Une ligne du bilan Parking : un engin, ses sorties et son total encaissé. */
data class LigneEngin(
    val nom: String,
    val icone: String,
    val sortis: Int,
    val encaisse: Long
)
