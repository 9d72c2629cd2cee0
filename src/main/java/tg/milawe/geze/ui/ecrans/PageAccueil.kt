package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.ui.composants.Illustration

/** Une étape de l'accueil. */
private class PageAccueil(
    val mot: String,
    val titre: String,
    val texte: String,
    val puce: String,
    val icone: String,
    val scene: Illustration?,
)
