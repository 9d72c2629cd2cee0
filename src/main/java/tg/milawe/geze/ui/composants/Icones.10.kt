package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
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

// ===============================
// ILLUSTRATIONS
// ===============================

@Composable
fun IlAnalyse(modifier: Modifier = Modifier) {
    // Every shape is placed on a 48-unit grid scaled by the width only, so the drawing assumes a
    // square canvas; on a taller canvas the lower part is left empty.
    Canvas(modifier) {
        val s = size.width / 48f
        val blanc = Color(0xFFFFFFFF)
        val creme = Color(0xFFE9E3D6)
        val doré = Color(0xFFD9A94B)
        val vert = Color(0xFF3E8E62)
        val brique = Color(0xFFB0523B)
        val or = Color(0xFF8A6A28)
        val encre = Color(0xFF2A6E4C)
        val rouille = Color(0xFF8E4230)
        // Barres
        bloc48(vert, 10f, 28f, 7f, 12f, rayon = 1.4f)
        // Each bar's right half (x + 3.5, width 3.5) is painted over it in a second colour.
        bloc48(encre, 13.5f, 28f, 3.5f, 12f, rayon = 1.4f)
        bloc48(doré, 20f, 20f, 7f, 20f, rayon = 1.4f)
        bloc48(Color(0xFFC2933C), 23.5f, 20f, 3.5f, 20f, rayon = 1.4f)
        bloc48(brique, 30f, 25f, 7f, 15f, rayon = 1.4f)
        bloc48(rouille, 33.5f, 25f, 3.5f, 15f, rayon = 1.4f)
        // Loupe
        trait48(or, 5f) {
            moveTo(28.4f * it, 25.4f * it); lineTo(38f * it, 35f * it)
        }
        // The thinner, lighter stroke over the thicker one leaves a 1.3-unit border on each side
        // of the handle.
        trait48(Color(0xFFC2933C), 2.4f) {
            moveTo(28.4f * it, 25.4f * it); lineTo(38f * it, 35f * it)
        }
        // The filled lens is drawn after the handle so it hides the handle's inner end; the bars
        // under it are hidden too.
        drawCircle(color = blanc, radius = 11f * s, center = Offset(20f * s, 17f * s))
        drawCircle(color = or, radius = 11f * s, center = Offset(20f * s, 17f * s), style = Stroke(3.4f * s))
        // Courbe
        trait48(encre, 2.4f) {
            moveTo(14.5f * it, 20f * it); lineTo(18.5f * it, 15f * it); lineTo(22f * it, 17.6f * it); lineTo(27f * it, 12f * it)
        }
    }
}

@Composable
fun IlArticles(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val s = size.width / 48f
        forme(Color(0xFFD9A94B)) {
            moveTo(9f * it, 16f * it); lineTo(39f * it, 16f * it); lineTo(36.6f * it, 40f * it); lineTo(11.4f * it, 40f * it); close()
        }
        forme(Color(0xFFC2933C)) {
            moveTo(24f * it, 16f * it); lineTo(39f * it, 16f * it); lineTo(36.6f * it, 40f * it); lineTo(24f * it, 40f * it); close()
        }
        bloc48(Color(0xFFB0523B), 15f, 9f, 7f, 11f, rayon = 2f)
        drawOval(Color(0xFF3E8E62), topLeft = Offset(26.6f * s, 8.4f * s), size = Size(6.8f * s, 9.2f * s))
        bloc48(Color(0xFF2A6E4C), 28.6f, 6.4f, 2.8f, 3f, rayon = 1f)
        // Anse
        trait48(Color(0xFF8A6A28), 2.6f) {
            moveTo(17.5f * it, 18f * it); lineTo(17.5f * it, 12f * it); cubicTo(17.5f * it, 8.4f * it, 20.4f * it, 5.5f * it, 24f * it, 5.5f * it)
            cubicTo(27.6f * it, 5.5f * it, 30.5f * it, 8.4f * it, 30.5f * it, 12f * it); lineTo(30.5f * it, 18f * it)
        }
    }
}

@Composable
fun IlStock(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val doré = Color(0xFFD9A94B)
        val clair = Color(0xFFC2933C)
        val or = Color(0xFF8A6A28)
        bloc48(clair, 8f, 11f, 20f, 15f, rayon = 1.6f)
        bloc48(or, 8f, 11f, 20f, 4f, rayon = 1.6f)
        bloc48(doré, 17f, 22f, 24f, 19f, rayon = 1.8f)
        forme(clair) {
            moveTo(29f * it, 22f * it); lineTo(41f * it, 22f * it); lineTo(41f * it, 41f * it); lineTo(29f * it, 41f * it); close()
        }
        bloc48(or, 17f, 22f, 24f, 5f, rayon = 1.8f)
        trait48(Color(0xFF6B5220), 1.4f) { moveTo(29f * it, 22f * it); lineTo(29f * it, 27f * it) }
        bloc48(Color(0xFF3E8E62), 24.5f, 27f, 9f, 3.4f, rayon = 1.2f)
    }
}

@Composable
fun IlCategories(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        etiquette48(Color(0xFF3E8E62), 6f, 9f)
        etiquette48(Color(0xFFC96F4E), 11f, 15f)
        etiquette48(Color(0xFFD9A94B), 16f, 21f)
        // This circle scales with the smaller side rather than the width, so it lines up with the
        // labels only on a square canvas.
        drawCircle(
            color = Color(0xFF5A4520),
            radius = size.minDimension * 2.2f / 48f,
            center = Offset(size.minDimension * 21.5f / 48f, size.minDimension * 26.5f / 48f)
        )
    }
}

private fun DrawScope.etiquette48(couleur: Color, x: Float, y: Float) {
    forme(couleur) {
        // A pentagon 26 units wide and 18 high whose point is at (x, y + 9), the left edge's
        // midpoint.
        moveTo((5f + x) * it, y * it); lineTo((26f + x) * it, y * it); lineTo((26f + x) * it, (18f + y) * it)
        lineTo((5f + x) * it, (18f + y) * it); lineTo(x * it, (y + 9f) * it); close()
    }
}

private fun DrawScope.trait48(couleur: Color, epaisseur: Float, bloc: Path.(Float) -> Unit) {
    val s = size.width / 48f
    // Stroke width is in grid units: on a 96 px canvas, s = 2, so 2.4 becomes 4.8 px.
    drawPath(Path().apply { bloc(this, s) }, couleur, style = Stroke(width = epaisseur * s, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

private fun DrawScope.bloc48(couleur: Color, x: Float, y: Float, l: Float, h: Float, rayon: Float) {
    val s = size.width / 48f
    // Example: on a 96 px canvas, (10, 28, 7, 12, 1.4) gives offset (20, 56), size 14×24, corner
    // 2.8 px.
    drawRoundRect(couleur, Offset(x * s, y * s), Size(l * s, h * s), CornerRadius(rayon * s))
}
