package tg.milawe.geze.ui.composants

import androidx.compose.ui.graphics.Color

/**
 * Couleurs des illustrations vectorielles, en variante claire ou sombre selon le thème.
 */
data class PaletteIllustration(
    val nuit: Color,
    val nuitFonce: Color,
    val ivoire: Color,
    val gris: Color,
    val or: Color,
    val vert: Color,
    val terre: Color,
    val ombre: Color,
    /** Opacité appliquée à la couleur [ombre]. */
    val ombreAlpha: Float,
    /** Opacité des disques d'arrière-plan. */
    val rondAlpha: Float,
)
