package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Each part is a separate path, so the open tray and output outlines end on the body's edges at y
 * 7.5 and 15.5 without being closed there.
 */
@Composable fun IcImprimante(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 2f) { s ->
            // tiroir papier (derrière)
            moveTo(7 * s, 7.5f * s); lineTo(7 * s, 3.5f * s); lineTo(17 * s, 3.5f * s); lineTo(17 * s, 7.5f * s)
        }
        chemin(couleur, 2f) { s ->
            // corps
            moveTo(4 * s, 7.5f * s); lineTo(20 * s, 7.5f * s); lineTo(20 * s, 15.5f * s); lineTo(4 * s, 15.5f * s); close()
        }
        chemin(couleur, 2f) { s ->
            // sortie papier
            moveTo(7.5f * s, 15.5f * s); lineTo(7.5f * s, 20.5f * s); lineTo(16.5f * s, 20.5f * s); lineTo(16.5f * s, 15.5f * s)
        }
    }
}

// ── Illustrations ──────────────────────────────────────────────────────
// Aplats sur une grille de 48 × 48.

@Composable
fun IlComptes(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val dore = Color(0xFFD9A94B)
        val doreC = Color(0xFFC2933C)
        val pied = Color(0xFF8A6A28)
        // Later shapes paint over earlier ones, so the order of these calls sets what stays
        // visible.
        bloc48(Color(0xFF3E8E62), 14f, 12f, 22f, 12f, 1.4f)
        // Same x and width as the block above but only 3 units tall, shading its top strip.
        bloc48(Color(0xFF2F7050), 14f, 12f, 22f, 3f, 1.4f)
        bloc48(dore, 8f, 17f, 32f, 22f, 3f)
        // Covers the right half of the gold block, from x 24 (the middle of the 48 grid) to 37.
        forme(doreC) { s -> moveTo(24 * s, 17 * s); lineTo(37 * s, 17 * s); lineTo(37 * s, 39 * s); lineTo(24 * s, 39 * s); close() }
        bloc48(pied, 8f, 24f, 32f, 7f, 2f)
        bloc48(Color(0xFF6B5220), 29f, 26f, 8f, 6f, 1.6f)
        bloc48(dore, 31.5f, 28f, 3f, 2.5f, 0.8f)
    }
}

@Composable
fun IlJournal(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val ecran = Color(0xFF3A3226)
        val tranche = Color(0xFFF3EFE4)
        val pied = Color(0xFF9A9284)
        val filF = Color(0xFFD9A94B)
        val signet = Color(0xFF1F7A50)
        val couverture = Color(0xFFB0523B)
        val dos = Color(0xFF8E4230)
        // couverture et dos
        forme(dos) { s -> moveTo(8 * s, 10 * s); lineTo(14 * s, 10 * s); lineTo(14 * s, 40 * s); lineTo(8 * s, 40 * s); close() }
        bloc48(couverture, 10f, 8f, 30f, 34f, 3f)
        // Covers the cover's right part from x 25 with the spine colour.
        forme(dos) { s -> moveTo(25 * s, 8 * s); lineTo(40 * s, 8 * s); lineTo(40 * s, 42 * s); lineTo(25 * s, 42 * s); close() }
        bloc48(Color(0xFFF7F3E9), 13f, 11f, 24f, 28f, 2f)
        forme(tranche) { s -> moveTo(25 * s, 11 * s); lineTo(37 * s, 11 * s); lineTo(37 * s, 39 * s); lineTo(25 * s, 39 * s); close() }
        // bandes d'écriture
        for (y in listOf(16f, 22f, 28f)) {
            bloc48(filF, 15.5f, y, 5f, 2.4f, 1f)
            bloc48(Color(0xFFCFC7B8), 22f, y, 12f, 2.4f, 1f)
        }
        // signet, dessiné en dernier
        forme(signet) { s -> moveTo(31 * s, 8 * s); lineTo(36 * s, 8 * s); lineTo(36 * s, 21 * s); lineTo(33.5f * s, 18 * s); lineTo(31 * s, 21 * s); close() }
    }
}

@Composable
fun IlGezeWeb(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val ecran = Color(0xFF3A3226)
        val tranche = Color(0xFFF3EFE4)
        val pied = Color(0xFF9A9284)
        val filF = Color(0xFFD9A94B)
        val courbe = Color(0xFF1F7A50)
        val ecranSombre = Color(0xFF2A241B)
        val dore = Color(0xFFC2933C)
        val ecranClair = Color(0xFFE9E3D6)
        bloc48(ecran, 5f, 8f, 34f, 25f, 3.4f)
        forme(ecranSombre) { s -> moveTo(22 * s, 8 * s); lineTo(39 * s, 8 * s); lineTo(39 * s, 33 * s); lineTo(22 * s, 33 * s); close() }
        bloc48(Color(0xFFF7F3E9), 8f, 11f, 28f, 19f, 2f)
        forme(ecranClair) { s -> moveTo(22 * s, 11 * s); lineTo(36 * s, 11 * s); lineTo(36 * s, 30 * s); lineTo(22 * s, 30 * s); close() }
        bloc48(filF, 10.5f, 14f, 10f, 3f, 1.5f)
        trait48(courbe, 2.4f) { s -> moveTo(11 * s, 26 * s); lineTo(15.5f * s, 21 * s); lineTo(19 * s, 23.6f * s); lineTo(24 * s, 17.6f * s) }
        bloc48(filF, 27f, 21f, 3f, 6f, 1.2f)
        bloc48(dore, 31.5f, 18f, 3f, 9f, 1.2f)
        forme(ecranSombre) { s -> moveTo(17 * s, 33 * s); lineTo(27 * s, 33 * s); lineTo(29 * s, 39 * s); lineTo(15 * s, 39 * s); close() }
        bloc48(ecran, 12f, 38f, 20f, 3f, 1.5f)
        // clé dans le coin
        val u = size.width / 48f
        drawCircle(dore, 6.6f * u, Offset(35f * u, 35f * u), style = Stroke(width = 3.4f * u))
        // The shaft starts at x 30, inside the ring (35 − 6.6), so it joins the ring with no gap.
        trait48(dore, 3.4f) { s ->
            moveTo(30 * s, 35 * s); lineTo(21 * s, 35 * s)
            moveTo(22 * s, 35 * s); lineTo(22 * s, 39 * s)
            moveTo(26 * s, 35 * s); lineTo(26 * s, 38.4f * s)
        }
    }
}
