package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

// Canvas icons laid out on a 24-unit grid scaled to the canvas width; each takes a modifier
// and a colour. trait draws a single line and chemin strokes a path built by its block.

@Composable
fun IcCalendrier(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.8f) { p, s -> p.moveTo(4.5f * s, 6.5f * s); p.lineTo(19.5f * s, 6.5f * s); p.lineTo(19.5f * s, 19.5f * s); p.lineTo(4.5f * s, 19.5f * s); p.close() }
    trait(couleur, 1.8f, 4.5f, 10f, 19.5f, 10f)
    // The rings run from 4.2 to 7.6, crossing the box's top edge at 6.5.
    trait(couleur, 1.9f, 8.5f, 4.2f, 8.5f, 7.6f)
    trait(couleur, 1.9f, 15.5f, 4.2f, 15.5f, 7.6f)
}

@Composable
fun IcAlerte(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // chemin hands its block the scale as k, but drawCircle takes pixels, so s is recomputed here.
    // At 48 px wide, s = 2 and the dot sits at (24, 34).
    val s = size.width / 24f
    chemin(couleur, 1.9f) { p, k -> p.moveTo(12f * k, 4f * k); p.lineTo(21f * k, 19.5f * k); p.lineTo(3f * k, 19.5f * k); p.close() }
    trait(couleur, 1.9f, 12f, 10f, 12f, 14.5f)
    drawCircle(couleur, 1.05f * s, Offset(12f * s, 17f * s))
}

@Composable
fun IcCorbeille(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 1.8f, 4f, 6.5f, 20f, 6.5f)
    // Left open at the top; the lid line at y 6.5 closes the bin.
    chemin(couleur, 1.8f) { p, s -> p.moveTo(6.6f * s, 6.5f * s); p.lineTo(7.5f * s, 20f * s); p.lineTo(16.5f * s, 20f * s); p.lineTo(17.4f * s, 6.5f * s) }
    chemin(couleur, 1.8f) { p, s -> p.moveTo(9.5f * s, 6.5f * s); p.lineTo(9.9f * s, 4.2f * s); p.lineTo(14.1f * s, 4.2f * s); p.lineTo(14.5f * s, 6.5f * s) }
    trait(couleur, 1.5f, 10.3f, 9.5f, 10.6f, 17f); trait(couleur, 1.5f, 13.7f, 9.5f, 13.4f, 17f)
}

@Composable
fun IcCoche(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 2.2f) { p, s -> p.moveTo(5f * s, 12.5f * s); p.lineTo(10f * s, 17.5f * s); p.lineTo(19f * s, 6.5f * s) }
}

@Composable
fun IcQr(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    // An inner offset of 2.4 and side of 1.2 centre each dot in its 6-unit frame: 2.4 + 0.6 = 3,
    // half of 6.
    listOf(4f to 4f, 14f to 4f, 4f to 14f).forEach { (x, y) ->
        drawRect(couleur, Offset(x * s, y * s), Size(6f * s, 6f * s), style = Stroke(1.8f * s))
        drawRect(couleur, Offset((x + 2.4f) * s, (y + 2.4f) * s), Size(1.2f * s, 1.2f * s))
    }
    listOf(14f to 14f, 17.5f to 14f, 14f to 17.5f, 18.2f to 18.2f).forEach { (x, y) ->
        drawRect(couleur, Offset(x * s, y * s), Size(1.8f * s, 1.8f * s))
    }
}
