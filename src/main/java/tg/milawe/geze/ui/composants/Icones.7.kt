package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke

/** Thème — cercle avec une moitié pleine (= « clair / sombre »). */
@Composable
fun IcTheme(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Everything is drawn on a 24-unit grid scaled by width only, so a non-square canvas keeps the
    // width scale. At 48 px wide, u = 2 and the centre is (24, 24).
    val u = size.width / 24f
    val s = u * 12f
    drawCircle(couleur, radius = u * 8.3f, center = Offset(s, s), style = Stroke(width = 1.9f * u))
    val demi = Path().apply {
        // The box 3.7..20.3 gives radius 8.3, the same as the ring. The sweep starts at -90° (the
        // top) and runs 180° clockwise to the bottom, filling the right half. The path already
        // starts at the arc's first point, so no extra segment is added. close() then runs back up
        // the vertical diameter.
        moveTo(s, 3.7f * u); arcTo(Rect(3.7f * u, 3.7f * u, 20.3f * u, 20.3f * u), -90f, 180f, false); close()
    }
    drawPath(demi, couleur)
}

/** Cadenas. */
@Composable
fun IcCadenas(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.9f) { f ->
        moveTo(6.5f * f, 11f * f); lineTo(17.5f * f, 11f * f); lineTo(17.5f * f, 20f * f); lineTo(6.5f * f, 20f * f); close()
    }
    chemin(couleur, 1.9f) { f ->
        moveTo(8.5f * f, 11f * f); lineTo(8.5f * f, 8.3f * f)
        cubicTo(8.5f * f, 5.8f * f, 15.5f * f, 5.8f * f, 15.5f * f, 8.3f * f); lineTo(15.5f * f, 11f * f)
    }
    // The keyhole dot uses the same width-based unit, centred at (12, 15) inside the body.
    drawCircle(couleur, 1.1f * size.width / 24f, Offset(12f * size.width / 24f, 15f * size.width / 24f))
}

/** Export — flèche vers le haut sortant d'un bac. */
@Composable
fun IcExport(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.9f) { f ->
        moveTo(5f * f, 13.5f * f); lineTo(5f * f, 19.5f * f); lineTo(19f * f, 19.5f * f); lineTo(19f * f, 13.5f * f)
    }
    // The shaft starts at 4.2, the same point as the arrowhead tip below.
    trait(couleur, 1.9f, 12f, 4.2f, 12f, 14.5f)
    chemin(couleur, 1.9f) { f -> moveTo(8.5f * f, 7.7f * f); lineTo(12f * f, 4.2f * f); lineTo(15.5f * f, 7.7f * f) }
}

/** Crayon. */
@Composable
fun IcCrayon(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.8f) { f ->
        moveTo(14.5f * f, 5.5f * f); lineTo(18.5f * f, 9.5f * f); lineTo(8.5f * f, 19.5f * f)
        lineTo(4.5f * f, 15.5f * f); close()
    }
    trait(couleur, 1.6f, 12.3f, 7.7f, 16.3f, 11.7f)
}

/** Flèche diagonale vers le bas à gauche. */
@Composable
fun IcFlecheEntree(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 2.2f, 16.5f, 7.5f, 7.5f, 16.5f)            // haut-droite → bas-gauche
    // The arrowhead's corner is (7.5, 16.5), the same point where the diagonal ends.
    chemin(couleur, 2.2f) { f ->
        moveTo(7.5f * f, 10.5f * f); lineTo(7.5f * f, 16.5f * f); lineTo(13.5f * f, 16.5f * f)
    }
}

/** Flèche diagonale vers le haut à droite. */
@Composable
fun IcFlecheSortie(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 2.2f, 7.5f, 16.5f, 16.5f, 7.5f)            // bas-gauche → haut-droite
    chemin(couleur, 2.2f) { f ->
        moveTo(10.5f * f, 7.5f * f); lineTo(16.5f * f, 7.5f * f); lineTo(16.5f * f, 13.5f * f)
    }
}
