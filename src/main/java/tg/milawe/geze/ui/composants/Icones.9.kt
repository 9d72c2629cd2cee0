package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

@Composable
fun IcCloche(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    chemin(couleur, 1.8f) { p, k ->
        p.moveTo(6.5f * k, 17f * k); p.lineTo(6.5f * k, 11f * k)
        p.cubicTo(6.5f * k, 7.4f * k, 8.9f * k, 5.2f * k, 12f * k, 5.2f * k)
        // This mirrors the previous curve around x = 12 to close the dome symmetrically.
        p.cubicTo(15.1f * k, 5.2f * k, 17.5f * k, 7.4f * k, 17.5f * k, 11f * k)
        p.lineTo(17.5f * k, 17f * k)
    }
    trait(couleur, 1.8f, 4.6f, 17f, 19.4f, 17f)
    trait(couleur, 1.8f, 10.9f, 4f, 13.1f, 4f)
    chemin(couleur, 1.7f) { p, k -> p.moveTo(10.2f * k, 19.4f * k); p.cubicTo(10.8f * k, 20.6f * k, 13.2f * k, 20.6f * k, 13.8f * k, 19.4f * k) }
}

/** Portefeuille : corps + rabat + fermoir rond. */
@Composable
fun IcPortefeuille(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    chemin(couleur, 1.8f) { p, k ->
        p.moveTo(4f * k, 8f * k); p.lineTo(20f * k, 8f * k)
        p.lineTo(20f * k, 19f * k); p.lineTo(4f * k, 19f * k); p.close()
    }
    chemin(couleur, 1.7f) { p, k ->
        p.moveTo(4f * k, 8f * k); p.lineTo(6.5f * k, 5f * k)
        p.lineTo(16.5f * k, 5f * k); p.lineTo(18f * k, 8f * k)
    }
    // With no style given, the clasp is filled, not outlined.
    drawCircle(couleur, 1.35f * s, center = Offset(16.6f * s, 13.5f * s))
}

/** Tableau de bord — coquille + 3 barres montantes. */
@Composable
fun IcTableauBord(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    // 3.5 + 17 = 20.5 units, so the frame is centred on 12. The stroke width scales with the icon.
    drawRoundRect(couleur, topLeft = Offset(3.5f * s, 3.5f * s), size = Size(17f * s, 17f * s),
        cornerRadius = CornerRadius(3f * s), style = Stroke(2f * s, join = StrokeJoin.Round))
    trait(couleur, 2f, 8f, 16f, 8f, 12.5f)
    trait(couleur, 2f, 12f, 16f, 12f, 8f)
    trait(couleur, 2f, 16f, 16f, 16f, 10.5f)
}

/** Sac de courses : corps qui s'évase vers le haut + anse. */
@Composable
fun IcSacCourses(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 2f) { p, k ->
        p.moveTo(4f * k, 8f * k); p.lineTo(20f * k, 8f * k)
        // The bottom edge (5.3 to 18.7) is narrower than the top (4 to 20), so the bag flares
        // upward.
        p.lineTo(18.7f * k, 20.5f * k); p.lineTo(5.3f * k, 20.5f * k); p.close()
    }
    chemin(couleur, 2f) { p, k ->
        p.moveTo(8.8f * k, 10f * k); p.lineTo(8.8f * k, 6.5f * k)
        p.cubicTo(8.8f * k, 4.7f * k, 10.2f * k, 3.3f * k, 12f * k, 3.3f * k)
        p.cubicTo(13.8f * k, 3.3f * k, 15.2f * k, 4.7f * k, 15.2f * k, 6.5f * k)
        p.lineTo(15.2f * k, 10f * k)
    }
}

/** Carnet clients — carnet + trois attaches + buste d'une personne. */
@Composable
fun IcCarnetClients(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    chemin(couleur, 2f) { p, k ->
        p.moveTo(6f * k, 3.5f * k); p.lineTo(19.5f * k, 3.5f * k)
        p.lineTo(19.5f * k, 20.5f * k); p.lineTo(6f * k, 20.5f * k); p.close()
    }
    trait(couleur, 2f, 3.5f, 7.5f, 6.5f, 7.5f)
    trait(couleur, 2f, 3.5f, 12f, 6.5f, 12f)
    trait(couleur, 2f, 3.5f, 16.5f, 6.5f, 16.5f)
    // tête
    drawCircle(couleur, 2.2f * s, Offset(12.7f * s, 10f * s), style = Stroke(2f * s))
    chemin(couleur, 2f) { p, k ->
        p.moveTo(9.4f * k, 16.4f * k); p.cubicTo(9.4f * k, 14.2f * k, 10.9f * k, 13.1f * k, 12.7f * k, 13.1f * k)
        p.cubicTo(14.5f * k, 13.1f * k, 16f * k, 14.2f * k, 16f * k, 16.4f * k)
    }
}

/** Remplit un chemin tracé sur une grille de 48 unités. */
private fun DrawScope.forme(couleur: Color, bloc: (Path, Float) -> Unit) {
    // Scale for a 48-unit grid, half the step of the icons above: a 96 px width gives k = 2, so
    // point 24 lands at 48 px. Only the width is read, so a non-square canvas keeps the width's
    // scale.
    val k = size.width / 48f
    val path = Path()
    bloc(path, k)
    // With no style given, drawPath fills the shape rather than stroking it.
    drawPath(path, couleur)
}
