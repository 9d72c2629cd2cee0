/*
 * Draws a QR code for a text as black squares on a white square canvas. The text is encoded once
 * for each distinct value through QrCode.encoder. Any exception becomes null, and the canvas then
 * shows only white. Each module takes one cell, and a cell is the canvas width divided by the
 * module count plus four cells of margin on each side.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.QrCode

/**
 * Affiche un QR code vectoriel sur fond blanc.
 */
@Composable
fun QrDessine(texte: String, taille: Dp = 220.dp, modifier: Modifier = Modifier) {
    // Remembered per text, so encoding reruns only when texte changes.
    val matrice = remember(texte) { runCatching { QrCode.encoder(texte) }.getOrNull() }
    Box(
        modifier = modifier
            .size(taille)
            .clip(RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.size(taille)) {
            // White is painted before the early return, so a failed encoding still gives a blank
            // white square.
            drawRect(Color.White)
            val m = matrice ?: return@Canvas
            val cellules = m.taille + 8 // quartier calme (4 cellules) de chaque côté
            // For example, a 21-module code gives 29 cells, so a 290-pixel-wide canvas gives 10
            // pixels per cell.
            val unite = size.width / cellules
            for (y in 0 until m.taille) {
                for (x in 0 until m.taille) {
                    if (m.module(x, y)) {
                        // Each square is half a pixel larger than its cell, so neighbours overlap
                        // and no hairline gaps appear at fractional positions.
                        drawRect(
                            Color.Black,
                            topLeft = Offset(x = (x + 4) * unite, y = (y + 4) * unite),
                            size = Size(unite + 0.5f, unite + 0.5f),
                        )
                    }
                }
            }
        }
    }
}
