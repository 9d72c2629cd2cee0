package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Taille des boutons d'entrée et de leur icône.
val TAILLE_ENTREE = 44.dp

val TAILLE_ICONE_ENTREE = 21.dp

// Les coordonnées sont exprimées sur une grille de 24 unités, mise à l'échelle de la largeur.
private fun DrawScope.trait(couleur: Color, ep: Float, x1: Float, y1: Float, x2: Float, y2: Float) {
    // Scale follows the width only, so height is ignored and a square canvas is expected; at 42 px
    // wide, m = 1.75 and unit 12 lands at 21 px.
    val m = size.width / 24f
    drawLine(couleur, Offset(x1 * m, y1 * m), Offset(x2 * m, y2 * m), strokeWidth = ep * m, cap = StrokeCap.Round)
}

/**
 * The block gets the same multiplier and must apply it to every coordinate itself; only the stroke
 * width is scaled here.
 */
private fun DrawScope.chemin(couleur: Color, ep: Float, bloc: Path.(multiplicateur: Float) -> Unit) {
    val m = size.width / 24f
    val p = Path().apply { bloc(m) }
    drawPath(p, couleur, style = Stroke(width = ep * m, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

@Composable
fun IcTelephone(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.9f) {
        // Combiné stylisé (bordure à coins arrondis).
        moveTo(9f * it, 3f * it)
        lineTo(15f * it, 3f * it)
        // Control points 1.4 units in give corners of about 2 units.
        cubicTo(16.4f * it, 3f * it, 17f * it, 3.6f * it, 17f * it, 5f * it)
        lineTo(17f * it, 19f * it)
        cubicTo(17f * it, 20.4f * it, 16.4f * it, 21f * it, 15f * it, 21f * it)
        lineTo(9f * it, 21f * it)
        cubicTo(7.6f * it, 21f * it, 7f * it, 20.4f * it, 7f * it, 19f * it)
        lineTo(7f * it, 5f * it)
        cubicTo(7f * it, 3.6f * it, 7.6f * it, 3f * it, 9f * it, 3f * it)
        close()
    }
    trait(couleur, 1.6f, 10.5f, 5.6f, 13.5f, 5.6f) // repère supérieur de l'écouteur
    // Point plein en bas de l'appareil.
    drawCircle(couleur, radius = 1.05f * size.width / 24f, center = Offset(12f * size.width / 24f, 17.8f * size.width / 24f))
}

@Composable
fun IcPlus(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Round caps add half the width at each end, so 5 to 19 reaches 3.7 to 20.3, still inside the
    // grid.
    trait(couleur, 2.6f, 12f, 5f, 12f, 19f)
    trait(couleur, 2.6f, 5f, 12f, 19f, 12f)
}

@Composable
fun IcMoins(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 2.6f, 5f, 12f, 19f, 12f)
}

@Composable
fun IcFermer(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 2.2f, 6.5f, 6.5f, 17.5f, 17.5f)
    trait(couleur, 2.2f, 17.5f, 6.5f, 6.5f, 17.5f)
}

@Composable
fun IcSupport(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val m = size.width / 24f
    // With forceMoveTo the arc opens its own subpath at its left end (5, 13), around centre (12,
    // 13) with radius 7, and sweeps clockwise over the top to (19, 13).
    chemin(couleur, 2.1f) {
        // Arceau supérieur du casque.
        arcTo(Rect(5f * m, 6f * m, 19f * m, 20f * m), startAngleDegrees = 180f, sweepAngleDegrees = 180f, forceMoveTo = true)
    }
    // Écouteurs (arrondis) de part et d'autre.
    trait(couleur, 3.4f, 5.6f, 13.4f, 5.6f, 16.4f)
    trait(couleur, 3.4f, 18.4f, 13.4f, 18.4f, 16.4f)
    // Micro coudé vers l'avant.
    chemin(couleur, 1.8f) {
        // Left open, so both ends get round caps rather than a join.
        moveTo(18.4f * m, 17.6f * m)
        lineTo(18.4f * m, 19.6f * m)
        lineTo(13.4f * m, 19.6f * m)
    }
}

@Composable
fun IcAnalyse(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Ligne de base et trois barres verticales.
    trait(couleur, 2.2f, 4f, 19.5f, 20f, 19.5f)
    trait(couleur, 2.8f, 7.5f, 19.5f, 7.5f, 13f)
    trait(couleur, 2.8f, 12f, 19.5f, 12f, 8.5f)
    trait(couleur, 2.8f, 16.5f, 19.5f, 16.5f, 11f)
}
