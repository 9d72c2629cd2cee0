package tg.milawe.geze.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** Accès aux couleurs sémantiques : `GezeTheme.couleurs.or`. Sourcé du LocalGezeColors courant. */
object GezeTheme {
    /**
     * Readable only during composition; returns the nearest provided LocalGezeColors value.
     */
    val couleurs: GezeColors
        @Composable get() = LocalGezeColors.current
}

/**
 * Durée (ms) de la bascule entre jour et nuit.
 */
const val DUREE_BASCULE_MS = 220

/**
 * Couleurs effectives, injectées par [GezeTheme] pour le mode et le monde
 * courants. Par défaut : mode jour, monde racine.
 */
val LocalGezeColors = staticCompositionLocalOf { couleursGeze(sombre = false, mondeCle = "racine") }

/** Couleurs retenues pour le mode jour, par monde (fond, 2e fond, surface, ligne). */
private fun fondsClair(mondeCle: String): Fonds = when (mondeCle) {
    "bleu" -> Fonds(
        fond = Color(0xFFFFFFFF), fond2 = Color(0xFFEEF2F8),
        surface = Color(0xFFF5F8FC), ligne = Color(0x16203A5B),
    )
    "foret" -> Fonds(
        fond = Color(0xFFFFFFFF), fond2 = Color(0xFFECF3EF),
        surface = Color(0xFFF3F9F5), ligne = Color(0x160C2C23),
    )
    "rouge" -> Fonds(
        fond = Color(0xFFFFFFFF), fond2 = Color(0xFFF7ECED),
        surface = Color(0xFFFDF6F6), ligne = Color(0x162A0F12),
    )
    // Racine, et défensif pour tout monde inconnu.
    else -> Fonds(Marque.Ivoire, Marque.Ivoire2, Marque.SurfaceClair, Color(0x1F241D12))
}

/** Couleurs retenues pour le mode nuit, par monde (fond, 2e fond, surface, ligne). */
private fun fondsSombre(mondeCle: String): Fonds = when (mondeCle) {
    "bleu" -> Fonds(
        fond = Color(0xFF070C17), fond2 = Color(0xFF0C1322),
        surface = Color(0xFF121C30), ligne = Color(0x24CFE0FF),
    )
    "foret" -> Fonds(
        fond = Color(0xFF06140F), fond2 = Color(0xFF0A231B),
        surface = Color(0xFF0F2C22), ligne = Color(0x24CFF0E0),
    )
    "rouge" -> Fonds(
        fond = Color(0xFF140708), fond2 = Color(0xFF1E0D0F),
        surface = Color(0xFF261316), ligne = Color(0x24F0D0D2),
    )
    // Racine, et défensif pour tout monde inconnu.
    else -> Fonds(
        fond = Color(0xFF0A0806), fond2 = Color(0xFF100D09),
        surface = Color(0xFF181410), ligne = Color(0x24EFE6D2),
    )
}

/**
 * Cartographie plate d'un mode (jour ou nuit) et d'un monde vers le jeu de
 * couleurs effectif, que le thème injecte puis adoucit au changement.
 */
fun couleursGeze(sombre: Boolean, mondeCle: String): GezeColors {
    // Only the exact key "racine" takes Encre for blocPlein; any other key, unknown ones included,
    // takes the Marque.monde accent. choisi and boutonTexte keep the GezeColors defaults here.
    if (!sombre) {
        val f = fondsClair(mondeCle)
        return GezeColors(
            sombre = false,
            fond = f.fond,
            fond2 = f.fond2,
            surface = f.surface,
            encre = Marque.Encre,
            encre2 = Marque.Encre2,
            attenue = Color(0xFF6B614D),
            ligne = f.ligne,
            or = Marque.Or,
            entree = Marque.EntreeClair,
            sortie = Marque.SortieClair,
            monde = Marque.monde(mondeCle),
            fondClair = f.fond,
            blocPlein = if (mondeCle == "racine") Marque.Encre else Marque.monde(mondeCle),
        )
    }

    // In night mode blocPlein is always the world accent, and fondClair keeps that world's day
    // background so callers can reach it in either mode.
    val f = fondsSombre(mondeCle)
    return GezeColors(
        sombre = true,
        fond = f.fond,
        fond2 = f.fond2,
        surface = f.surface,
        encre = Marque.NuitTxt,
        encre2 = Color(0xFFCFC4AB),
        attenue = Color(0xFF9B9078),
        ligne = f.ligne,
        or = Marque.OrVif,
        entree = Marque.EntreeSombre,
        sortie = Marque.SortieSombre,
        monde = Marque.monde(mondeCle),
        fondClair = fondsClair(mondeCle).fond, // le fond du mode jour du même monde
        blocPlein = Marque.monde(mondeCle),
        choisi = Marque.OrVif.copy(alpha = 0.24f),
        boutonTexte = Marque.Nuit,
    )
}

/**
 * Anime chaque couleur de [cible] vers sa nouvelle valeur, ce qui lisse la
 * bascule jour/nuit et le changement de monde sur tout l'écran.
 */
@Composable
private fun adoucies(cible: GezeColors): GezeColors {
    // sombre is copied from the target, not animated: it flips at once while the colours take
    // DUREE_BASCULE_MS (220 ms) to follow.
    val spec = tween<Color>(DUREE_BASCULE_MS)

    @Composable
    fun teinte(c: Color, label: String): Color =
        animateColorAsState(c, spec, label = label).value
    // Each teinte call keeps its animation state by call position, so the order and number of
    // calls must stay fixed. A GezeColors colour not listed here keeps its target value and
    // switches without animation.
    return cible.copy(
        fond = teinte(cible.fond, "fond"),
        fond2 = teinte(cible.fond2, "fond2"),
        surface = teinte(cible.surface, "surface"),
        encre = teinte(cible.encre, "encre"),
        encre2 = teinte(cible.encre2, "encre2"),
        attenue = teinte(cible.attenue, "attenue"),
        ligne = teinte(cible.ligne, "ligne"),
        or = teinte(cible.or, "or"),
        entree = teinte(cible.entree, "entree"),
        sortie = teinte(cible.sortie, "sortie"),
        monde = teinte(cible.monde, "monde"),
        fondClair = teinte(cible.fondClair, "fondClair"),
        blocPlein = teinte(cible.blocPlein, "blocPlein"),
        choisi = teinte(cible.choisi, "choisi"),
        boutonTexte = teinte(cible.boutonTexte, "boutonTexte"),
    )
}

@Composable
fun GezeTheme(
    modeSombre: Boolean? = null,
    monde: String = "racine",
    content: @Composable () -> Unit,
) {
    // null follows the system dark setting.
    val sombre = modeSombre ?: isSystemInDarkTheme()
    val couleurs = adoucies(couleursGeze(sombre, monde))
    // Built from the animated colours, so Material components fade along with the Geze ones. Roles
    // not set here keep the baseline of the chosen light or dark scheme.
    val schemeMaterial = if (sombre) {
        darkColorScheme(
            primary = couleurs.or,
            background = couleurs.fond,
            onBackground = couleurs.encre,
            surface = couleurs.surface,
            onSurface = couleurs.encre,
        )
    } else {
        lightColorScheme(
            primary = couleurs.or,
            background = couleurs.fond,
            onBackground = couleurs.encre,
            surface = couleurs.surface,
            onSurface = couleurs.encre,
        )
    }
    // LocalGezeColors is static, so each new value recomposes all of content, and that happens on
    // every frame of a switch.
    CompositionLocalProvider(LocalGezeColors provides couleurs) {
        MaterialTheme(
            colorScheme = schemeMaterial,
            // Pas de typographie ni de formes Material imposées.
            content = content,
        )
    }
}
