package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

@Composable
fun IcChevron(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 2.2f) { p, s ->
            p.moveTo(9f * s, 5.5f * s)
            p.lineTo(15.5f * s, 12f * s)
            p.lineTo(9f * s, 18.5f * s)
        }
    }
}

@Composable
fun IcBulle(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 2f) { p, s ->
            p.moveTo(6f * s, 4f * s); p.lineTo(18f * s, 4f * s)
            // Each cubic rounds a corner with a 3-unit radius, here from (18, 4) to (21, 7).
            p.cubicTo(19.7f * s, 4f * s, 21f * s, 5.3f * s, 21f * s, 7f * s)
            p.lineTo(21f * s, 13f * s)
            p.cubicTo(21f * s, 14.7f * s, 19.7f * s, 16f * s, 18f * s, 16f * s)
            // The tail drops from (9.5, 16) to (6, 19.5) and rises back to (6, 16), where the
            // lower-left corner begins.
            p.lineTo(9.5f * s, 16f * s); p.lineTo(6f * s, 19.5f * s); p.lineTo(6f * s, 16f * s)
            p.cubicTo(4.3f * s, 16f * s, 3f * s, 14.7f * s, 3f * s, 13f * s)
            p.lineTo(3f * s, 7f * s)
            p.cubicTo(3f * s, 5.3f * s, 4.3f * s, 4f * s, 6f * s, 4f * s)
            p.close()
        }
    }
}

@Composable
fun IcCarton(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        val s = size.width
        chemin(couleur, 2f) { p, f -> p.moveTo(3.5f * f, 7.5f * f); p.lineTo(20.5f * f, 7.5f * f); p.lineTo(20.5f * f, 20f * f); p.lineTo(3.5f * f, 20f * f); p.close() }
        // The lid starts and ends on the box's top edge at y 7.5, so the two outlines join.
        chemin(couleur, 2f) { p, f -> p.moveTo(3.5f * f, 7.5f * f); p.lineTo(5.5f * f, 4f * f); p.lineTo(18.5f * f, 4f * f); p.lineTo(20.5f * f, 7.5f * f); p.close() }
        trait(couleur, 1.8f, 12f, 7.5f, 12f, 11.5f)
    }
}

@Composable
fun IcClients(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        // One unit of the 24-unit icon grid
        val unite = size.width / 24f
        // drawCircle takes pixels directly, so radius, centre and stroke width are multiplied by
        // unite by hand. On a 48 px canvas unite is 2, and this radius of 2.7 becomes 5.4 px.
        drawCircle(couleur, 2.7f * unite, Offset(16.6f * unite, 7.4f * unite), style = Stroke(1.7f * unite))
        chemin(couleur, 1.7f) { p, s -> p.moveTo(15.4f * s, 12.4f * s); p.cubicTo(18.6f * s, 12.2f * s, 21f * s, 14f * s, 21f * s, 18.4f * s) }
        drawCircle(couleur, 3.2f * unite, Offset(9.6f * unite, 8.4f * unite), style = Stroke(1.9f * unite))
        // The shoulders run from x 3.4 to 15.8, so their midpoint of 9.6 sits under the head
        // centre drawn above.
        chemin(couleur, 1.9f) { p, s -> p.moveTo(3.4f * s, 19.4f * s); p.cubicTo(3.4f * s, 15.6f * s, 6.2f * s, 13.8f * s, 9.6f * s, 13.8f * s); p.cubicTo(13f * s, 13.8f * s, 15.8f * s, 15.6f * s, 15.8f * s, 19.4f * s) }
    }
}

@Composable
fun IcArticles(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        // Only the top and right edges are drawn, so this box reads as sitting behind the front
        // one.
        chemin(couleur, 1.7f) { p, s -> p.moveTo(8.4f * s, 5.6f * s); p.lineTo(20.6f * s, 5.6f * s); p.lineTo(20.6f * s, 15.4f * s) }
        chemin(couleur, 2f) { p, s -> p.moveTo(3.4f * s, 11.2f * s); p.lineTo(16.6f * s, 11.2f * s); p.lineTo(16.6f * s, 20.2f * s); p.lineTo(3.4f * s, 20.2f * s); p.close() }
        chemin(couleur, 1.8f) { p, s -> p.moveTo(3.4f * s, 11.2f * s); p.lineTo(5.2f * s, 8.4f * s); p.lineTo(14.8f * s, 8.4f * s); p.lineTo(16.6f * s, 11.2f * s); p.close() }
        trait(couleur, 1.6f, 10f, 11.2f, 10f, 14.4f)
    }
}
