package tg.milawe.geze.ui.ecrans

/** Un choix proposé dans une feuille : un mot, un sous-titre, son état et son action. */
class ChoixFeuille(
    val mot: String,
    val sous: String,
    val actif: Boolean,
    val surChoisir: () -> Unit,
)
