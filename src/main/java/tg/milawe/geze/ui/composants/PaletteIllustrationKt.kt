@file:JvmName("PaletteIllustrationKt")

package tg.milawe.geze.ui.composants

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Light variant: the shadow reuses the nuit tone at 10 % opacity. ivoire, gris and or are the same
 * in both variants; only the darker and accent tones change.
 */
private val CLAIRE = PaletteIllustration(
    nuit = Color(0xFF3A3226),
    nuitFonce = Color(0xFF2A241B),
    ivoire = Color(0xFFFFFDF7),
    gris = Color(0xFF9A9284),
    or = Color(0xFFD9A94B),
    vert = Color(0xFF1F7A50),
    terre = Color(0xFFA5482F),
    ombre = Color(0xFF3A3226),
    ombreAlpha = 0.10f,
    rondAlpha = 0.15f,
)

/** Variante sombre : l'ombre passe en ivoire, avec une opacité plus faible. */
private val SOMBRE = PaletteIllustration(
    nuit = Color(0xFF6E6252),
    nuitFonce = Color(0xFF544A3C),
    ivoire = Color(0xFFFFFDF7),
    gris = Color(0xFF9A9284),
    or = Color(0xFFD9A94B),
    vert = Color(0xFF58C48F),
    terre = Color(0xFFD9846A),
    ombre = Color(0xFFFFFDF7),
    ombreAlpha = 0.035f,
    rondAlpha = 0.16f,
)

/** La palette d'illustration du thème courant – clair ou sombre, suit [GezeTheme.couleurs]. */
@Composable
fun paletteIllustration(): PaletteIllustration =
    if (GezeTheme.couleurs.sombre) SOMBRE else CLAIRE
