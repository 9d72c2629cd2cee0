package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.EaseOut
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

// ──────────────────────────────────────────────
//  Moteur de dessin vectoriel : toutes les icônes
//  sont tracées dans un repère 24×24, mises à
//  l'échelle automatiquement à la taille du Canvas.
// ──────────────────────────────────────────────

/** Reçu (ticket rectangulaire festonné) */
@Composable
fun IcRecu(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        val ep = 2.1f
        chemin(couleur, ep) { s ->
            moveTo(6f * s, 20.5f * s); lineTo(6f * s, 3.5f * s); lineTo(18f * s, 3.5f * s); lineTo(18f * s, 20.5f * s)
            lineTo(15f * s, 18f * s); lineTo(12f * s, 20.5f * s); lineTo(9f * s, 18f * s); close()
        }
        trait(couleur, 1.7f, 9f, 8f, 15f, 8f)
        trait(couleur, 1.7f, 9f, 12f, 15f, 12f)
    }
}

/** Analyse animée : une ligne de base qui s'étend, puis 3 barres qui "croissent" l'une après l'autre. */
@Composable
fun IcAnalyseAnime(progression: Float, modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        val p1 = (progression / 0.30f).coerceIn(0f, 1f)
        if (p1 > 0f) trait(couleur, 2.2f, 4f, 19.5f, 4f + 16f * p1, 19.5f)
        // Bars begin at progression 0.25, before the baseline finishes at 0.30, so the two phases
        // overlap.
        val p2 = ((progression - 0.25f) / 0.75f).coerceIn(0f, 1f)
        val barres = listOf(7.5f to 13.0f, 12.0f to 8.5f, 16.5f to 11.0f)
        barres.forEachIndexed { i, (x, hauteurFinale) ->
            val t = ((p2 - i * 0.18f) / 0.50f).coerceIn(0f, 1f)
            // Bars that have barely started are skipped.
            if (t > 0.02f) trait(couleur, 2.8f, x, 19.5f, x, 19.5f - (19.5f - hauteurFinale) * EaseOut.transform(t))
        }
    }
}

/** Reçu animé : dessin du contour, puis lignes, sur progression. */
@Composable
fun IcRecuAnime(progression: Float, modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        // The scale comes from the width alone, so the icon is laid out for a square Canvas.
        val s = size.width / 24f
        val ep = 2.1f * s
        val chemin = Path().apply {
            // The outline starts at the top-left corner, so the partial stroke grows from there.
            moveTo(6f * s, 3.5f * s); lineTo(18f * s, 3.5f * s); lineTo(18f * s, 20.5f * s); lineTo(15f * s, 18f * s)
            lineTo(12f * s, 20.5f * s); lineTo(9f * s, 18f * s); lineTo(6f * s, 20.5f * s); close()
        }
        val pCorps = (progression / 0.65f).coerceIn(0f, 1f)
        // Once complete, the path is drawn directly without measuring it.
        if (pCorps >= 1f) {
            drawPath(chemin, couleur, style = Stroke(width = ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
        } else if (pCorps > 0f) {
            val mesure = PathMeasure().apply { setPath(chemin, false) }
            val partiel = Path()
            mesure.getSegment(0f, mesure.length * EaseOut.transform(pCorps), partiel, true)
            drawPath(partiel, couleur, style = Stroke(width = ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
        // The lines start at 0.60, slightly before the outline ends at 0.65; the first covers 0 to
        // 0.6 of this phase, the second 0.4 to 1.
        val pLignes = ((progression - 0.60f) / 0.40f).coerceIn(0f, 1f)
        if (pLignes > 0f) {
            val pl1 = (pLignes / 0.6f).coerceIn(0f, 1f); val pl2 = ((pLignes - 0.4f) / 0.6f).coerceIn(0f, 1f)
            if (pl1 > 0.02f) trait(couleur, 1.7f, 9f, 8f, 9f + 6f * pl1, 8f)
            if (pl2 > 0.02f) trait(couleur, 1.7f, 9f, 12f, 9f + 6f * pl2, 12f)
        }
    }
}

/** Historique (horloge avec flèche circulaire) */
@Composable
fun IcHistorique(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 2.1f) { s ->
            moveTo(4.2f * s, 9.2f * s)
            cubicTo(6.4f * s, 5.0f * s, 11.0f * s, 2.8f * s, 15.4f * s, 4.2f * s)
            cubicTo(20.4f * s, 5.8f * s, 22.4f * s, 11.6f * s, 20.0f * s, 16.2f * s)
            cubicTo(17.6f * s, 20.8f * s, 11.6f * s, 22.2f * s, 7.6f * s, 19.2f * s)
            cubicTo(6.2f * s, 18.2f * s, 5.1f * s, 16.8f * s, 4.5f * s, 15.2f * s)
        }
        // Arrowhead at the start of the arc.
        chemin(couleur, 2.1f) { s -> moveTo(8.6f * s, 8.4f * s); lineTo(4.2f * s, 9.3f * s); lineTo(3.5f * s, 4.9f * s) }
        trait(couleur, 2.1f, 12.4f, 8.4f, 12.4f, 12.6f)
        trait(couleur, 2.1f, 12.4f, 12.6f, 15.8f, 14.3f)
    }
}

/** Flèche retour */
@Composable
fun IcRetour(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        chemin(couleur, 2.4f) { s -> moveTo(14.5f * s, 5f * s); lineTo(7.5f * s, 12f * s); lineTo(14.5f * s, 19f * s) }
    }
}
