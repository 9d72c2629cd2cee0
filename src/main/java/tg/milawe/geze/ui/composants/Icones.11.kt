package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// ── Illustrations sur une grille de 48 unités ───────
@Composable
fun IlRapports(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Every coordinate is in 48ths of the width; height is ignored, so a non-square canvas is
        // not stretched vertically. At 96 px wide, s = 2 and the badge centre (33, 33) lands at
        // (66, 66) px.
        val s = size.width / 48f
        val feuille = Color(0xFFF3EFE4); val feu = Color(0xFF8A6A28)
        // 3 feuilles en pile
        bloc48(Color(0xFFE9E3D6), 12f, 10f, 26f, 32f, 2.6f)
        // Sheets are painted back to front, so each later one covers the one before; the front
        // sheet comes last.
        bloc48(Color(0xFFDFD8C8), 9f, 8f, 26f, 32f, 2.6f)
        bloc48(feuille, 6f, 6f, 26f, 32f, 2.6f)
        trait48(feu, 1.4f) { k -> moveTo(6f*k,8.6f*k); lineTo(6f*k,35.4f*k); moveTo(6f*k,38f*k); lineTo(32f*k,38f*k) }
        // lignes de texte
        bloc48(Color(0xFFD9A94B), 10f, 11f, 12f, 3.2f, 1.6f)
        bloc48(Color(0xFFCFC7B8), 10f, 18f, 18f, 2.6f, 1.3f)
        bloc48(Color(0xFFCFC7B8), 10f, 23f, 14f, 2.6f, 1.3f)
        bloc48(Color(0xFFCFC7B8), 10f, 28f, 16f, 2.6f, 1.3f)
        // pastille avec coche
        val c = Offset(33f*s, 33f*s)
        drawCircle(Color(0xFFB0523B), 8f*s, c)
        // The ring is painted after the fill so it stays visible on the disc's edge, and the check
        // goes on top of both.
        drawCircle(Color(0xFF8E4230), 8f*s, c, style = Stroke(2f*s))
        trait48(Color.White, 2.4f) { k -> moveTo(29.6f*k,33.2f*k); lineTo(32.2f*k,35.8f*k); lineTo(37f*k,30.4f*k) }
    }
}

@Composable
fun IlClients(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val s = size.width / 48f
        // personne à l'arrière
        drawCircle(Color(0xFFC99A6A), 5.4f*s, Offset(31f*s, 18f*s))
        forme(Color(0xFFD9A94B)) { k -> moveTo(22f*k,41f*k); cubicTo(22f*k,34.4f*k,26f*k,31f*k,31f*k,31f*k); cubicTo(36f*k,31f*k,40f*k,34.4f*k,40f*k,41f*k); close() }
        // personne au premier plan
        drawCircle(Color(0xFF8A5A38), 6.6f*s, Offset(18f*s, 16f*s))
        forme(Color(0xFFB0523B)) { k -> moveTo(7f*k,41f*k); cubicTo(7f*k,33f*k,11.9f*k,29f*k,18f*k,29f*k); cubicTo(24.1f*k,29f*k,29f*k,33f*k,29f*k,41f*k); close() }
        // col
        trait48(Color(0xFF8E3F2C), 1.7f) { k -> moveTo(14f*k,29.5f*k); cubicTo(15.3f*k,31.5f*k,16.6f*k,32.5f*k,18f*k,32.5f*k); cubicTo(19.4f*k,32.5f*k,20.7f*k,31.5f*k,22f*k,29.5f*k) }
    }
}

// ── Icônes d'accueil sur une grille de 24 unités, pleines et en contour ──
private fun voile(couleur: Color): Color = couleur.copy(alpha = 0.30f)
private fun DrawScope.pave(couleur: Color, x: Float, y: Float, l: Float, h: Float, r: Float) {
    // Units are 24ths of the width only, as on the 48 grid.
    val s = size.width / 24f
    drawRoundRect(couleur, topLeft = Offset(x * s, y * s),
        size = Size(l * s, h * s), cornerRadius = CornerRadius(r * s))
}
private fun DrawScope.paveVide(couleur: Color, ep: Float, x: Float, y: Float, l: Float, h: Float, r: Float) {
    // The stroke is centred on the outline, so the 1.9 width spreads 0.95 to each side. The square
    // at 3.4 to 10.8 thus spans about 2.45 to 11.75, close to the filled square at 3 to 11.
    val s = size.width / 24f
    drawRoundRect(couleur, topLeft = Offset(x * s, y * s),
        size = Size(l * s, h * s), cornerRadius = CornerRadius(r * s),
        style = Stroke(ep * s, join = StrokeJoin.Round))
}

@Composable
fun IcAccueilPaves(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        // Full and 30% alpha tiles alternate along the diagonals.
        pave(couleur, 3f, 3f, 8f, 8f, 2.4f); pave(voile(couleur), 13f, 3f, 8f, 8f, 2.4f)
        pave(voile(couleur), 3f, 13f, 8f, 8f, 2.4f); pave(couleur, 13f, 13f, 8f, 8f, 2.4f)
    }
}

@Composable
fun IcAccueilPavesContour(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        paveVide(couleur, 1.9f, 3.4f, 3.4f, 7.4f, 7.4f, 2.4f)
        paveVide(couleur, 1.9f, 13.2f, 3.4f, 7.4f, 7.4f, 2.4f)
        paveVide(couleur, 1.9f, 3.4f, 13.2f, 7.4f, 7.4f, 2.4f)
        paveVide(couleur, 1.9f, 13.2f, 13.2f, 7.4f, 7.4f, 2.4f)
    }
}
