package tg.milawe.geze.ui.ecrans

import androidx.compose.ui.graphics.Color

/** Couleurs d'une personne. */
class CouleursPersonne(
    val trait: Color,
    val rond: Color,
    val texte: Color,
    val cadre: Color,
)
