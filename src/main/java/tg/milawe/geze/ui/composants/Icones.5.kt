package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Icon composables: each one draws a small icon (barcode, refresh, magnifier,
// filter, sort) onto a Canvas in the given colour, on a 24-unit grid.
// Helpers used here, declared elsewhere in the file:
//   private fun DrawScope.trait(couleur: Color, ep: Float, x1: Float, y1: Float, x2: Float, y2: Float)
//   private fun DrawScope.chemin(couleur: Color, ep: Float, bloc: Path.(Float) -> Unit)

/** Code-barres simple. */
@Composable
fun IcCodeBarres(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier = modifier) {
        trait(couleur, 2.2f, 5f, 6f, 5f, 18f)
        trait(couleur, 1.2f, 8.4f, 6f, 8.4f, 18f)
        trait(couleur, 2.2f, 11.4f, 6f, 11.4f, 18f)
        trait(couleur, 1.2f, 14.4f, 6f, 14.4f, 18f)
        trait(couleur, 1.2f, 16.6f, 6f, 16.6f, 18f)
        trait(couleur, 2.2f, 19.4f, 6f, 19.4f, 18f)
    }
}

/** Icône mode rafale — code-barres + flèche circulaire. */
@Composable
fun IcCodeBarresRafale(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier = modifier) {
        val u = size.width / 24f
        // The bars span 9 to 15, clear of the arc's inner edge at 7.55 from the centre.
        trait(couleur, 1.8f, 9f, 9f, 9f, 15f)
        trait(couleur, 1.1f, 12f, 9f, 12f, 15f)
        trait(couleur, 1.8f, 15f, 9f, 15f, 15f)
        // Flèche circulaire autour du code-barres
        drawArc(
            color = couleur,
            startAngle = -60f,
            sweepAngle = 300f,
            useCenter = false,
            topLeft = Offset(3.5f * u, 3.5f * u),
            size = Size(17f * u, 17f * u),
            style = Stroke(width = 1.9f * u, cap = StrokeCap.Round),
        )
        chemin(couleur, 1.9f) { s ->
            moveTo(16.4f * s, 3.2f * s)
            lineTo(18.6f * s, 5.8f * s)
            lineTo(15.3f * s, 6.6f * s)
        }
    }
}

/** Flèche circulaire — Actualiser. */
@Composable
fun IcActualiser(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier = modifier) {
        // Scale comes from the width alone, so the arc stays round on a non-square canvas but
        // ignores its height.
        val u = size.width / 24f
        // topLeft 3.5 and size 17 put the centre at (12, 12) with radius 8.5. Sweeping 300°
        // clockwise from -60° leaves a 60° gap at the top.
        drawArc(
            color = couleur,
            startAngle = -60f,
            sweepAngle = 300f,
            useCenter = false,
            topLeft = Offset(3.5f * u, 3.5f * u),
            size = Size(17f * u, 17f * u),
            style = Stroke(width = 1.9f * u, cap = StrokeCap.Round),
        )
        // The arrowhead sits by the arc's -60° end, near (16.25, 4.64) on the grid, so moving the
        // arc means moving these points too.
        chemin(couleur, 1.9f) { s ->
            moveTo(16.4f * s, 3.2f * s)
            lineTo(18.6f * s, 5.8f * s)
            lineTo(15.3f * s, 6.6f * s)
        }
    }
}

/** Loupe. */
@Composable
fun IcLoupe(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier = modifier) {
        val u = size.width / 24f
        drawCircle(couleur, radius = 6.3f * u, center = Offset(10.3f * u, 10.3f * u), style = Stroke(width = 1.9f * u))
        // The handle starts about 6.65 units from the centre, inside the ring's outer edge (6.3 +
        // 0.95), so the two strokes join.
        trait(couleur, 2.1f, 15f, 15f, 20f, 20f)
    }
}

/** Filtre. */
@Composable
fun IcFiltre(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier = modifier) {
        trait(couleur, 2.2f, 4f, 6f, 20f, 6f)
        trait(couleur, 2.2f, 7f, 12f, 17f, 12f)
        trait(couleur, 2.2f, 10f, 18f, 14f, 18f)
    }
}

/** Tri ↕. */
@Composable
fun IcTri(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier = modifier) {
        // Each moveTo starts a new subpath, so the down arrow and the up arrow stay unconnected.
        chemin(couleur, 2f) { s ->
            moveTo(7f * s, 5f * s); lineTo(7f * s, 19f * s)
            moveTo(4f * s, 16f * s); lineTo(7f * s, 19f * s); lineTo(10f * s, 16f * s)
            moveTo(17f * s, 19f * s); lineTo(17f * s, 5f * s)
            moveTo(14f * s, 8f * s); lineTo(17f * s, 5f * s); lineTo(20f * s, 8f * s)
        }
    }
}
