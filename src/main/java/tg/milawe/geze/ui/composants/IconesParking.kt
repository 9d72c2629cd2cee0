package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Icônes dessinées sur une grille 48×48, mises à l'échelle de la largeur
 * du Canvas.
 */

// Palette des icônes
private val Nuit = Color(0xFF3A3226)
private val NuitProfond = Color(0xFF2A241B)
private val Ivoire = Color(0xFFF3EFE4)
private val Gris = Color(0xFF9A9284)
private val Or = Color(0xFFD9A94B)
private val OrSombre = Color(0xFFC2933C)
private val Bleu = Color(0xFF2F6DB5)
private val BleuSombre = Color(0xFF245891)
private val Rouge = Color(0xFFD9453A)
private val Terre = Color(0xFFB0523B)
private val Poteau = Color(0xFF7A7062)
private val PoteauSombre = Color(0xFF5E5649)

/**
 * Emoji du véhicule selon la clé du type (moto, tricycle, camion) ;
 * voiture pour toute autre clé.
 */
private fun emojiDe(cle: String): String = when (cle) {
    "moto" -> "🛵"
    "tricycle" -> "🛺"
    "camion" -> "🚚"
    else -> "🚗"
}

/**
 * Rend l'icône du type de véhicule [cle] à la taille voulue.
 */
@Composable
fun IlEngin(cle: String, taille: Dp = 24.dp, modifier: Modifier = Modifier) {
    // Emoji centré, sur une ligne, à 72 % de la taille de la boîte.
    Box(modifier.size(taille), contentAlignment = Alignment.Center) {
        // sp follows the user's font scale while the box is sized in dp. At 24.dp the text is
        // 17.28sp, so the glyph grows with that scale and the box does not.
        Text(
            text = emojiDe(cle),
            fontSize = (taille.value * .72f).sp,
            maxLines = 1,
        )
    }
}

/**
 * Fills a path whose builder gets k and must multiply every coordinate by it itself.
 */
private fun DrawScope.forme(couleur: Color, bloc: Path.(k: Float) -> Unit) {
    // One grid unit is width/48 and height is ignored, so the icon assumes a square canvas. At 96
    // px wide, k = 2 and grid point (24, 5) lands at (48, 10).
    val k = size.width / 48f
    drawPath(Path().apply { bloc(k) }, couleur)
}

/**
 * Stroke width is scaled too: width 4 at k = 2 draws 8 px, and round caps reach half that width
 * past each end point.
 */
private fun DrawScope.trait48(couleur: Color, epaisseur: Float, bloc: Path.(k: Float) -> Unit) {
    val k = size.width / 48f
    drawPath(
        Path().apply { bloc(k) }, couleur,
        style = Stroke(epaisseur * k, cap = StrokeCap.Round, join = StrokeJoin.Round),
    )
}

/**
 * Position, size and corner radius are all given in grid units and scaled by k.
 */
private fun DrawScope.bloc48(couleur: Color, x: Float, y: Float, l: Float, h: Float, r: Float) {
    val k = size.width / 48f
    drawRoundRect(couleur, Offset(x * k, y * k), Size(l * k, h * k), CornerRadius(r * k))
}

/** Icône parking (panneau « P » sur poteau) — Canvas, résolution libre */
@Composable
fun IlParking(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Poteau et son socle
        bloc48(Poteau, 22f, 30f, 4f, 12f, 1f)
        bloc48(PoteauSombre, 16f, 40f, 16f, 3f, 1.2f)
        // Panneau bleu, ombré à droite, lettre P en ivoire
        bloc48(Bleu, 8f, 5f, 32f, 28f, 5f)
        // This covers the sign's right half from x = 24. The radius-5 curves repeat the sign's
        // corners, so the shade follows its outline.
        forme(BleuSombre) {
            moveTo(24f * it, 5f * it); lineTo(35f * it, 5f * it)
            quadraticTo(40f * it, 5f * it, 40f * it, 10f * it)
            lineTo(40f * it, 28f * it); quadraticTo(40f * it, 33f * it, 35f * it, 33f * it)
            lineTo(24f * it, 33f * it); close()
        }
        bloc48(Ivoire, 17f, 10f, 5f, 18f, 1f)
        forme(Ivoire) {
            moveTo(20f * it, 10f * it); lineTo(27f * it, 10f * it)
            quadraticTo(34f * it, 10f * it, 34f * it, 16f * it)
            quadraticTo(34f * it, 22f * it, 27f * it, 22f * it)
            lineTo(20f * it, 22f * it); close()
        }
        // Painted last, this cuts the hole of the P out of the ivory bowl. Moving it earlier would
        // let the bowl cover it.
        forme(Bleu) {
            moveTo(22f * it, 14f * it); lineTo(27f * it, 14f * it)
            quadraticTo(29.5f * it, 14f * it, 29.5f * it, 16f * it)
            quadraticTo(29.5f * it, 18f * it, 27f * it, 18f * it)
            lineTo(22f * it, 18f * it); close()
        }
    }
}

/** Icône intérieur (barrière de profil soulevée) — Canvas, résolution libre */
@Composable
fun IlDedans(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val k = size.width / 48f
        // Sol
        bloc48(PoteauSombre, 3f, 40f, 42f, 3f, 1.2f)
        // Poteau et son socle
        bloc48(Poteau, 5f, 20f, 8f, 21f, 1.5f)
        bloc48(PoteauSombre, 9f, 20f, 4f, 21f, 1f)
        // Le bras levé, rayé de rouge
        trait48(Ivoire, 4f) { moveTo(9f * it, 21f * it); lineTo(38f * it, 6f * it) }
        // Stripes lie on the arm from (9, 21) to (38, 6), whose slope is -15/29. At x = 16, y = 21
        // - 7 × 15/29 ≈ 17.4.
        trait48(Rouge, 4f) { moveTo(16f * it, 17.4f * it); lineTo(23f * it, 13.8f * it) }
        trait48(Rouge, 4f) { moveTo(30f * it, 10.2f * it); lineTo(37f * it, 6.5f * it) }
        // Charnière du bras
        drawCircle(PoteauSombre, 2.4f * k, Offset(9f * k, 21f * k))
        // Véhicule : caisse dorée ombrée à droite, vitre, roues
        bloc48(Or, 20f, 26f, 22f, 12f, 3f)
        forme(OrSombre) {
            moveTo(31f * it, 26f * it); lineTo(39f * it, 26f * it)
            quadraticTo(42f * it, 26f * it, 42f * it, 29f * it)
            lineTo(42f * it, 35f * it); quadraticTo(42f * it, 38f * it, 39f * it, 38f * it)
            lineTo(31f * it, 38f * it); close()
        }
        // Drawn after the body, so the glass covers the body's top edge between y = 26 and 28.
        bloc48(Color(0xFFBFE3F2), 24f, 22f, 14f, 6f, 1.5f)
        drawCircle(Ivoire, 1.8f * k, Offset(23.5f * k, 34f * k))
        drawCircle(Ivoire, 1.8f * k, Offset(38.5f * k, 34f * k))
    }
}

/**
 * Icône « La journée » : une page de calendrier devant le soleil.
 */
@Composable
fun IlJournee(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val k = size.width / 48f
        // soleil, derrière la page
        drawCircle(Or, 8f * k, Offset(36f * k, 12f * k))
        // page du calendrier, ombrée à droite
        bloc48(Ivoire, 6f, 10f, 30f, 32f, 3f)
        forme(Color(0xFFE9E3D6)) {
            moveTo(21f * it, 10f * it); lineTo(33f * it, 10f * it)
            quadraticTo(36f * it, 10f * it, 36f * it, 13f * it)
            lineTo(36f * it, 39f * it); quadraticTo(36f * it, 42f * it, 33f * it, 42f * it)
            lineTo(21f * it, 42f * it); close()
        }
        // en-tête de la page
        bloc48(Terre, 6f, 10f, 30f, 8f, 3f)
        // This square-cornered strip squares off the header's lower corners, so only its top
        // corners stay rounded.
        bloc48(Terre, 6f, 14f, 30f, 4f, 0f)
        // anneaux et case du jour
        bloc48(Nuit, 12f, 7f, 3f, 7f, 1.5f)
        bloc48(Nuit, 27f, 7f, 3f, 7f, 1.5f)
        bloc48(Nuit, 11f, 22f, 8f, 8f, 1.5f)
        // lignes du jour
        bloc48(Gris, 22f, 23f, 10f, 2.5f, 1f)
        bloc48(Gris, 22f, 28f, 8f, 2.5f, 1f)
        bloc48(Gris, 11f, 34f, 21f, 2.5f, 1f)
    }
}

/** Icône « Mon parking » : une fiche avec pastille « P » et réglages */
@Composable
fun IlMonParking(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val k = size.width / 48f
        // fiche, ombrée à droite
        bloc48(Ivoire, 5f, 6f, 38f, 36f, 3.5f)
        forme(Color(0xFFE9E3D6)) {
            moveTo(24f * it, 6f * it); lineTo(39.5f * it, 6f * it)
            quadraticTo(43f * it, 6f * it, 43f * it, 9.5f * it)
            lineTo(43f * it, 38.5f * it); quadraticTo(43f * it, 42f * it, 39.5f * it, 42f * it)
            lineTo(24f * it, 42f * it); close()
        }
        // pastille bleue, ombrée à droite
        bloc48(Bleu, 9f, 10f, 11f, 11f, 2.2f)
        forme(BleuSombre) {
            moveTo(14.5f * it, 10f * it); lineTo(17.8f * it, 10f * it)
            quadraticTo(20f * it, 10f * it, 20f * it, 12.2f * it)
            lineTo(20f * it, 18.8f * it); quadraticTo(20f * it, 21f * it, 17.8f * it, 21f * it)
            lineTo(14.5f * it, 21f * it); close()
        }
        // lettre P + ligne de titre
        bloc48(Ivoire, 12f, 12f, 2.2f, 7f, 0.6f)
        forme(Ivoire) {
            moveTo(13.4f * it, 12f * it); lineTo(15.6f * it, 12f * it)
            quadraticTo(18.2f * it, 12f * it, 18.2f * it, 14.3f * it)
            quadraticTo(18.2f * it, 16.6f * it, 15.6f * it, 16.6f * it)
            lineTo(13.4f * it, 16.6f * it); close()
        }
        bloc48(Gris, 23f, 14f, 16f, 2.6f, 1.3f)
        bloc48(Gris, 10f, 27f, 28f, 2.6f, 1.3f)
        // curseurs dorés posés sur les lignes
        drawCircle(OrSombre, 3.6f * k, Offset(18f * k, 28.3f * k))
        drawCircle(Or, 2.5f * k, Offset(18f * k, 28.3f * k))
        bloc48(Gris, 10f, 35f, 28f, 2.6f, 1.3f)
        drawCircle(OrSombre, 3.6f * k, Offset(31f * k, 36.3f * k))
        drawCircle(Or, 2.5f * k, Offset(31f * k, 36.3f * k))
    }
}
