package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

/** Flèche courbe « rendre » (↶). */
@Composable
fun IcRendre(modifier: Modifier = Modifier, couleur: Color) {
    // Coordinates sit on a 24-unit grid; each cubic is a quarter arc of radius 5.5 around (14.5,
    // 14.5), with control offset 5.5 × 0.552 ≈ 3.04, giving 17.54.
    Canvas(modifier) {
        chemin(couleur, 2f) { u ->
            moveTo(9f * u, 14f * u)
            lineTo(4f * u, 9f * u)
            lineTo(9f * u, 4f * u)
            moveTo(4f * u, 9f * u)
            lineTo(14.5f * u, 9f * u)
            cubicTo(17.54f * u, 9f * u, 20f * u, 11.46f * u, 20f * u, 14.5f * u)
            cubicTo(20f * u, 17.54f * u, 17.54f * u, 20f * u, 14.5f * u, 20f * u)
            lineTo(11f * u, 20f * u)
        }
    }
}

/**
 * Eye outline with pupil; barre adds a slash drawn last so it crosses both.
 */
@Composable
fun IcOeil(modifier: Modifier = Modifier, couleur: Color, barre: Boolean = false) {
    Canvas(modifier) {
        // Both axes scale by width alone, so the icon assumes a square canvas. At 48 px, u = 2,
        // giving a pupil radius of 6.2 px.
        val u = size.width / 24f
        chemin(couleur, 1.8f) { s ->
            moveTo(2.5f * s, 12f * s)
            cubicTo(5.2f * s, 7.6f * s, 8.4f * s, 5.4f * s, 12f * s, 5.4f * s)
            cubicTo(15.6f * s, 5.4f * s, 18.8f * s, 7.6f * s, 21.5f * s, 12f * s)
            cubicTo(18.8f * s, 16.4f * s, 15.6f * s, 18.6f * s, 12f * s, 18.6f * s)
            cubicTo(8.4f * s, 18.6f * s, 5.2f * s, 16.4f * s, 2.5f * s, 12f * s)
            close()
        }
        // Stroke width 1.8 matches the outline's 1.8 above; change them together.
        drawCircle(
            color = couleur,
            radius = 3.1f * u,
            center = Offset(12f * u, 12f * u),
            style = Stroke(width = 1.8f * u),
        )
        if (barre) {
            trait(couleur, 1.9f, 4.5f, 4f, 19.5f, 20f)
        }
    }
}

/** Gomme. */
@Composable
fun IcEffacer(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 1.9f) { s ->
            moveTo(8.5f * s, 5f * s)
            lineTo(19.5f * s, 5f * s)
            lineTo(19.5f * s, 19f * s)
            lineTo(8.5f * s, 19f * s)
            lineTo(3f * s, 12f * s)
            close()
        }
        // The two strokes form an X centred at (14, 12), inside the body.
        trait(couleur, 1.9f, 11.5f, 9.5f, 16.5f, 14.5f)
        trait(couleur, 1.9f, 16.5f, 9.5f, 11.5f, 14.5f)
    }
}

/** Maison (accueil). */
@Composable
fun IcAccueil(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 2f) { u ->
            moveTo(4f * u, 11f * u)
            lineTo(12f * u, 4f * u)
            lineTo(20f * u, 11f * u)
        }
        // Walls are a separate open path; the roof, reaching x = 4 and 20, overhangs walls at 6
        // and 18.
        chemin(couleur, 2f) { u ->
            moveTo(6f * u, 10f * u)
            lineTo(6f * u, 19f * u)
            lineTo(18f * u, 19f * u)
            lineTo(18f * u, 10f * u)
        }
    }
}

/** Deux flèches opposées (échange). */
@Composable
fun IcEchange(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 2f) { u ->
            moveTo(4f * u, 8f * u)
            lineTo(17f * u, 8f * u)
            moveTo(13.5f * u, 4.5f * u)
            lineTo(17f * u, 8f * u)
            lineTo(13.5f * u, 11.5f * u)
            moveTo(20f * u, 16f * u)
            lineTo(7f * u, 16f * u)
            moveTo(10.5f * u, 12.5f * u)
            lineTo(7f * u, 16f * u)
            lineTo(10.5f * u, 19.5f * u)
        }
    }
}

/** Silhouette de personne. */
@Composable
fun IcPersonne(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        val u = size.width / 24f
        drawCircle(
            color = couleur,
            radius = 3.6f * u,
            center = Offset(12f * u, 8f * u),
            style = Stroke(width = 1.9f * u),
        )
        // Head bottom is at 8 + 3.6 = 11.6, leaving a 2-unit gap above the shoulders at 13.6.
        chemin(couleur, 1.9f) { s ->
            moveTo(5.5f * s, 19.5f * s)
            cubicTo(5.5f * s, 15.4f * s, 8.4f * s, 13.6f * s, 12f * s, 13.6f * s)
            cubicTo(15.6f * s, 13.6f * s, 18.5f * s, 15.4f * s, 18.5f * s, 19.5f * s)
        }
    }
}
