/*
 * Draws the app's icons and illustrations as Compose Canvas composables, plus a text brand mark
 * built from a Row, a Text and a dot. Each drawing states its shapes on a fixed reference grid: 24
 * units for icons, 48 for flat illustrations and 240 for the large scenes. Shared DrawScope
 * helpers (trait, chemin, pave, paveVide, forme, trait48, bloc48) divide the canvas width by the
 * grid size and paint the result, so most composables are plain lists of grid coordinates.
 * Vertical coordinates are scaled by the width as well, so the drawings assume a square canvas.
 * Shapes are painted in call order and later ones cover earlier ones. Two animated variants turn a
 * caller-driven progression fraction into overlapping phases.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.animation.core.EaseOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Taille des boutons d'entrée et de leur icône.
val TAILLE_ENTREE = 44.dp

/**
 * Icon size inside a 44 dp entry button; the 21 dp icon leaves 23 dp of the button around it.
 */
val TAILLE_ICONE_ENTREE = 21.dp

// Les coordonnées sont exprimées sur une grille de 24 unités, mise à l'échelle de la largeur.
private fun DrawScope.trait(couleur: Color, ep: Float, x1: Float, y1: Float, x2: Float, y2: Float) {
    // One grid unit in pixels, taken from the width only. On a 48 px wide canvas m is 2, so the
    // point (12, 5) lands at (24, 10) px. Y values are scaled by the width too, so on a canvas
    // shorter than it is wide the lower part of the icon falls outside it.
    val m = size.width / 24f
    // The stroke width is also in grid units: ep 2.6 on a 48 px canvas gives 5.2 px. Round caps
    // extend each end by half that width past the given points.
    drawLine(couleur, Offset(x1 * m, y1 * m), Offset(x2 * m, y2 * m), strokeWidth = ep * m, cap = StrokeCap.Round)
}

/**
 * The block runs as an extension on a fresh Path and receives the unit size as its only argument,
 * so callers multiply every coordinate by it themselves.
 */
private fun DrawScope.chemin(couleur: Color, ep: Float, bloc: Path.(multiplicateur: Float) -> Unit) {
    val m = size.width / 24f
    // A new Path is built on every draw call, so no path state carries over between calls or
    // between icons.
    val p = Path().apply { bloc(m) }
    // The path is stroked, never filled, with round caps and joins. Open sub-paths stay open
    // unless the block calls close().
    drawPath(p, couleur, style = Stroke(width = ep * m, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/**
 * Outline of a handset 10 units wide and 18 tall, with corners rounded by cubic curves, a short
 * earpiece mark and a filled dot near the bottom.
 */
@Composable
fun IcTelephone(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.9f) {
        // Combiné stylisé (bordure à coins arrondis).
        moveTo(9f * it, 3f * it)
        lineTo(15f * it, 3f * it)
        // The cubic from (15, 3) to (17, 5), with controls (16.4, 3) and (17, 3.6), rounds the
        // top-right corner with a radius of about 2 units. The other three corners repeat this
        // pattern.
        cubicTo(16.4f * it, 3f * it, 17f * it, 3.6f * it, 17f * it, 5f * it)
        lineTo(17f * it, 19f * it)
        cubicTo(17f * it, 20.4f * it, 16.4f * it, 21f * it, 15f * it, 21f * it)
        lineTo(9f * it, 21f * it)
        cubicTo(7.6f * it, 21f * it, 7f * it, 20.4f * it, 7f * it, 19f * it)
        lineTo(7f * it, 5f * it)
        cubicTo(7f * it, 3.6f * it, 7.6f * it, 3f * it, 9f * it, 3f * it)
        // close() runs back to (9, 3), which is already the start point, so the outline has no gap
        // and its last join is rounded.
        close()
    }
    // A 3-unit mark centred on x = 12, drawn thinner than the outline.
    trait(couleur, 1.6f, 10.5f, 5.6f, 13.5f, 5.6f) // repère supérieur de l'écouteur
    // Point plein en bas de l'appareil.
    drawCircle(couleur, radius = 1.05f * size.width / 24f, center = Offset(12f * size.width / 24f, 17.8f * size.width / 24f))
}

@Composable
fun IcPlus(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Two 14-unit strokes that cross at the grid centre (12, 12).
    trait(couleur, 2.6f, 12f, 5f, 12f, 19f)
    trait(couleur, 2.6f, 5f, 12f, 19f, 12f)
}

@Composable
fun IcMoins(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // The same horizontal stroke as IcPlus, so swapping plus for minus leaves the bar unchanged.
    trait(couleur, 2.6f, 5f, 12f, 19f, 12f)
}

@Composable
fun IcFermer(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Two diagonals from 6.5 to 17.5 that cross at (12, 12).
    trait(couleur, 2.2f, 6.5f, 6.5f, 17.5f, 17.5f)
    trait(couleur, 2.2f, 17.5f, 6.5f, 6.5f, 17.5f)
}

@Composable
fun IcSupport(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Computed here because arcTo needs a pixel Rect, which the chemin lambda does not build.
    val m = size.width / 24f
    chemin(couleur, 2.1f) {
        // Arceau supérieur du casque.
        arcTo(Rect(5f * m, 6f * m, 19f * m, 20f * m), startAngleDegrees = 180f, sweepAngleDegrees = 180f, forceMoveTo = true)
    }
    // Écouteurs (arrondis) de part et d'autre.
    trait(couleur, 3.4f, 5.6f, 13.4f, 5.6f, 16.4f)
    trait(couleur, 3.4f, 18.4f, 13.4f, 18.4f, 16.4f)
    // Micro coudé vers l'avant.
    chemin(couleur, 1.8f) {
        // The boom starts under the right pad, drops 2 units and runs 5 units left toward the
        // centre.
        moveTo(18.4f * m, 17.6f * m)
        lineTo(18.4f * m, 19.6f * m)
        lineTo(13.4f * m, 19.6f * m)
    }
}

/**
 * A baseline from x = 4 to 20 at y = 19.5, with three bars rising from it by 6.5, 11 and 8.5
 * units, so the middle bar is the tallest.
 */
@Composable
fun IcAnalyse(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Ligne de base et trois barres verticales.
    trait(couleur, 2.2f, 4f, 19.5f, 20f, 19.5f)
    // Every bar starts on the baseline y, so their round caps overlap the baseline stroke.
    trait(couleur, 2.8f, 7.5f, 19.5f, 7.5f, 13f)
    trait(couleur, 2.8f, 12f, 19.5f, 12f, 8.5f)
    trait(couleur, 2.8f, 16.5f, 19.5f, 16.5f, 11f)
}

// ──────────────────────────────────────────────
//  Moteur de dessin vectoriel : toutes les icônes
//  sont tracées dans un repère 24×24, mises à
//  l'échelle automatiquement à la taille du Canvas.
// ──────────────────────────────────────────────

/** Reçu (ticket rectangulaire festonné) */
@Composable
fun IcRecu(modifier: Modifier = Modifier, couleur: Color) {
    // A ticket outline that starts at the bottom left, runs up, across and down, then returns
    // along a zigzag bottom through (15, 18), (12, 20.5) and (9, 18). close() draws the final
    // tooth back to the start.
    Canvas(modifier) {
        val ep = 2.1f
        chemin(couleur, ep) { s ->
            moveTo(6f * s, 20.5f * s); lineTo(6f * s, 3.5f * s); lineTo(18f * s, 3.5f * s); lineTo(18f * s, 20.5f * s)
            lineTo(15f * s, 18f * s); lineTo(12f * s, 20.5f * s); lineTo(9f * s, 18f * s); close()
        }
        // Two 6-unit text lines at y = 8 and y = 12, thinner than the outline.
        trait(couleur, 1.7f, 9f, 8f, 15f, 8f)
        trait(couleur, 1.7f, 9f, 12f, 15f, 12f)
    }
}

/** Analyse animée : une ligne de base qui s'étend, puis 3 barres qui "croissent" l'une après l'autre. */
@Composable
fun IcAnalyseAnime(progression: Float, modifier: Modifier = Modifier, couleur: Color) {
    // progression is read as a 0..1 fraction. Every phase is clamped with coerceIn, so values
    // outside that range leave the drawing fully empty or fully drawn.
    Canvas(modifier) {
        // The baseline phase ends at progression 0.30. For example, progression 0.15 gives p1 =
        // 0.5, so the line reaches x = 4 + 8 = 12.
        val p1 = (progression / 0.30f).coerceIn(0f, 1f)
        // Nothing is drawn at p1 = 0. A zero-length stroke with round caps would still show a dot
        // at x = 4.
        if (p1 > 0f) trait(couleur, 2.2f, 4f, 19.5f, 4f + 16f * p1, 19.5f)
        // The bar phase starts at 0.25, overlapping the last 0.05 of the baseline phase, and
        // reaches 1 at progression 1.0. Progression 0.55 gives p2 = 0.30 / 0.75 = 0.4.
        val p2 = ((progression - 0.25f) / 0.75f).coerceIn(0f, 1f)
        // Each pair holds the bar's x and its final top y, matching the static IcAnalyse.
        val barres = listOf(7.5f to 13.0f, 12.0f to 8.5f, 16.5f to 11.0f)
        // Bar i starts when p2 reaches 0.18 × i and takes 0.5 of p2 to grow, so the last bar runs
        // from 0.36 to 0.86 and every bar is complete before p2 = 1. At p2 = 0.4 the bars have t =
        // 0.8, 0.44 and 0.08.
        barres.forEachIndexed { i, (x, hauteurFinale) ->
            val t = ((p2 - i * 0.18f) / 0.50f).coerceIn(0f, 1f)
            // Bars with t of 0.02 or less are skipped, so a bar that has barely started does not
            // show as a round cap on the baseline. The eased t scales the full rise: the middle
            // bar at t = 1 climbs 11 units, from 19.5 to 8.5.
            if (t > 0.02f) trait(couleur, 2.8f, x, 19.5f, x, 19.5f - (19.5f - hauteurFinale) * EaseOut.transform(t))
        }
    }
}

/** Reçu animé : dessin du contour, puis lignes, sur progression. */
@Composable
fun IcRecuAnime(progression: Float, modifier: Modifier = Modifier, couleur: Color) {
    // A receipt outline drawn progressively with PathMeasure, followed by two lines that grow in,
    // using the same shape and widths as IcRecu.
    Canvas(modifier) {
        // The scale and stroke width are computed in pixels here because this code calls drawPath
        // directly instead of chemin.
        val s = size.width / 24f
        val ep = 2.1f * s
        // The same ticket as IcRecu, but the outline starts at the top-left corner, so the reveal
        // runs along the top edge first, then down the right side and across the zigzag.
        val chemin = Path().apply {
            moveTo(6f * s, 3.5f * s); lineTo(18f * s, 3.5f * s); lineTo(18f * s, 20.5f * s); lineTo(15f * s, 18f * s)
            lineTo(12f * s, 20.5f * s); lineTo(9f * s, 18f * s); lineTo(6f * s, 20.5f * s); close()
        }
        // The body phase ends at progression 0.65. Progression 0.325 gives pCorps = 0.5, which is
        // then eased before being applied to the length.
        val pCorps = (progression / 0.65f).coerceIn(0f, 1f)
        // Once the body phase is complete, the whole path is drawn directly and no measuring is
        // done.
        if (pCorps >= 1f) {
            drawPath(chemin, couleur, style = Stroke(width = ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
        } else if (pCorps > 0f) {
            // The path is measured again on every frame. length is in pixels because the path was
            // built in pixels.
            val mesure = PathMeasure().apply { setPath(chemin, false) }
            val partiel = Path()
            // getSegment copies the part from 0 to the eased fraction of the length into partiel.
            // startWithMoveTo = true makes the copy begin with its own moveTo, so it is not joined
            // to anything earlier.
            mesure.getSegment(0f, mesure.length * EaseOut.transform(pCorps), partiel, true)
            drawPath(partiel, couleur, style = Stroke(width = ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
        // The lines phase starts at 0.60, overlapping the last 0.05 of the body phase, and ends at
        // 1.0.
        val pLignes = ((progression - 0.60f) / 0.40f).coerceIn(0f, 1f)
        if (pLignes > 0f) {
            // The first line finishes at pLignes 0.6 and the second starts at 0.4. Progression
            // 0.84 gives pLignes = 0.6, so pl1 = 1 and pl2 ≈ 0.33.
            val pl1 = (pLignes / 0.6f).coerceIn(0f, 1f); val pl2 = ((pLignes - 0.4f) / 0.6f).coerceIn(0f, 1f)
            // Each line grows rightward from x = 9 toward 15. With pl2 ≈ 0.33 the second line
            // reaches x ≈ 11. The 0.02 threshold hides cap-sized stubs.
            if (pl1 > 0.02f) trait(couleur, 1.7f, 9f, 8f, 9f + 6f * pl1, 8f)
            if (pl2 > 0.02f) trait(couleur, 1.7f, 9f, 12f, 9f + 6f * pl2, 12f)
        }
    }
}

/** Historique (horloge avec flèche circulaire) */
@Composable
fun IcHistorique(modifier: Modifier = Modifier, couleur: Color) {
    // A clock face drawn as an open ring with an arrowhead at its open end, plus two hands.
    Canvas(modifier) {
        // Four cubics run clockwise from (4.2, 9.2) over the top, right and bottom and stop at
        // (4.5, 15.2). This leaves the left side open where the arrowhead sits.
        chemin(couleur, 2.1f) { s ->
            moveTo(4.2f * s, 9.2f * s)
            cubicTo(6.4f * s, 5.0f * s, 11.0f * s, 2.8f * s, 15.4f * s, 4.2f * s)
            cubicTo(20.4f * s, 5.8f * s, 22.4f * s, 11.6f * s, 20.0f * s, 16.2f * s)
            cubicTo(17.6f * s, 20.8f * s, 11.6f * s, 22.2f * s, 7.6f * s, 19.2f * s)
            cubicTo(6.2f * s, 18.2f * s, 5.1f * s, 16.8f * s, 4.5f * s, 15.2f * s)
        }
        // The arrowhead's corner (4.2, 9.3) sits next to the ring's start point, with arms toward
        // (8.6, 8.4) and (3.5, 4.9).
        chemin(couleur, 2.1f) { s -> moveTo(8.6f * s, 8.4f * s); lineTo(4.2f * s, 9.3f * s); lineTo(3.5f * s, 4.9f * s) }
        // The hands meet at (12.4, 12.6). One runs straight up and the other runs down and to the
        // right.
        trait(couleur, 2.1f, 12.4f, 8.4f, 12.4f, 12.6f)
        trait(couleur, 2.1f, 12.4f, 12.6f, 15.8f, 14.3f)
    }
}

/** Flèche retour */
@Composable
fun IcRetour(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        // A chevron pointing left with its apex at (7.5, 12). Each arm spans 7 units in both x and
        // y.
        chemin(couleur, 2.4f) { s -> moveTo(14.5f * s, 5f * s); lineTo(7.5f * s, 12f * s); lineTo(14.5f * s, 19f * s) }
    }
}

/** Flèche courbe « rendre » (↶). */
@Composable
fun IcRendre(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        // An arrowhead with its apex at (4, 9), then a shaft that turns into a half circle and
        // comes back left along the bottom.
        chemin(couleur, 2f) { u ->
            moveTo(9f * u, 14f * u)
            lineTo(4f * u, 9f * u)
            lineTo(9f * u, 4f * u)
            // moveTo starts a new sub-path at the apex, so the shaft does not continue on from the
            // arrowhead's lower arm end.
            moveTo(4f * u, 9f * u)
            lineTo(14.5f * u, 9f * u)
            // Together the two cubics approximate a half circle of radius 5.5 centred on (14.5,
            // 14.5). The control offset 3.04 is about 0.552 × 5.5, the usual quarter-circle Bézier
            // factor.
            cubicTo(17.54f * u, 9f * u, 20f * u, 11.46f * u, 20f * u, 14.5f * u)
            cubicTo(20f * u, 17.54f * u, 17.54f * u, 20f * u, 14.5f * u, 20f * u)
            lineTo(11f * u, 20f * u)
        }
    }
}

@Composable
fun IcOeil(modifier: Modifier = Modifier, couleur: Color, barre: Boolean = false) {
    // An almond-shaped eye outline with a stroked iris ring, and a diagonal slash when barre is
    // true.
    Canvas(modifier) {
        // Pixel scale for the iris circle, which is drawn with drawCircle rather than a helper.
        val u = size.width / 24f
        // The outline is pointed at x = 2.5 and 21.5 on y = 12, and the cubic ends reach y = 5.4
        // at the top and 18.6 at the bottom.
        chemin(couleur, 1.8f) { s ->
            moveTo(2.5f * s, 12f * s)
            cubicTo(5.2f * s, 7.6f * s, 8.4f * s, 5.4f * s, 12f * s, 5.4f * s)
            cubicTo(15.6f * s, 5.4f * s, 18.8f * s, 7.6f * s, 21.5f * s, 12f * s)
            cubicTo(18.8f * s, 16.4f * s, 15.6f * s, 18.6f * s, 12f * s, 18.6f * s)
            cubicTo(8.4f * s, 18.6f * s, 5.2f * s, 16.4f * s, 2.5f * s, 12f * s)
            close()
        }
        drawCircle(
            color = couleur,
            radius = 3.1f * u,
            center = Offset(12f * u, 12f * u),
            style = Stroke(width = 1.8f * u),
        )
        // With barre set, one slash from (4.5, 4) to (19.5, 20) is drawn over the eye and ring. It
        // is the only difference between the two states.
        if (barre) {
            trait(couleur, 1.9f, 4.5f, 4f, 19.5f, 20f)
        }
    }
}

/** Gomme. */
@Composable
fun IcEffacer(modifier: Modifier = Modifier, couleur: Color) {
    // An eraser body shaped as a rectangle from x = 8.5 to 19.5 with a point at (3, 12) on the
    // left, marked with an X.
    Canvas(modifier) {
        chemin(couleur, 1.9f) { s ->
            moveTo(8.5f * s, 5f * s)
            lineTo(19.5f * s, 5f * s)
            lineTo(19.5f * s, 19f * s)
            lineTo(8.5f * s, 19f * s)
            lineTo(3f * s, 12f * s)
            close()
        }
        // The two strokes of the X cross at (14, 12), centred in the rectangular part.
        trait(couleur, 1.9f, 11.5f, 9.5f, 16.5f, 14.5f)
        trait(couleur, 1.9f, 16.5f, 9.5f, 11.5f, 14.5f)
    }
}

/** Maison (accueil). */
@Composable
fun IcAccueil(modifier: Modifier = Modifier, couleur: Color) {
    // The roof and the walls are two separate open paths: a peak at (12, 4), and walls that start
    // at y = 10 with no top edge.
    Canvas(modifier) {
        chemin(couleur, 2f) { u ->
            moveTo(4f * u, 11f * u)
            lineTo(12f * u, 4f * u)
            lineTo(20f * u, 11f * u)
        }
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
        // Each moveTo starts a new sub-path, so the two arrows are not joined. The upper arrow
        // points right at y = 8 and the lower one points left at y = 16.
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
    // A head ring of radius 3.6 at (12, 8) over a shoulder curve from (5.5, 19.5) through (12,
    // 13.6) to (18.5, 19.5).
    Canvas(modifier) {
        val u = size.width / 24f
        drawCircle(
            color = couleur,
            radius = 3.6f * u,
            center = Offset(12f * u, 8f * u),
            style = Stroke(width = 1.9f * u),
        )
        chemin(couleur, 1.9f) { s ->
            moveTo(5.5f * s, 19.5f * s)
            cubicTo(5.5f * s, 15.4f * s, 8.4f * s, 13.6f * s, 12f * s, 13.6f * s)
            cubicTo(15.6f * s, 13.6f * s, 18.5f * s, 15.4f * s, 18.5f * s, 19.5f * s)
        }
    }
}

// Canvas icons laid out on a 24-unit grid scaled to the canvas width; each takes a modifier
// and a colour. trait draws a single line and chemin strokes a path built by its block.

@Composable
fun IcCalendrier(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A 15 × 13 unit frame with a divider at y = 10 and two rings that rise above the top edge to
    // y = 4.2.
    chemin(couleur, 1.8f) { s -> moveTo(4.5f * s, 6.5f * s); lineTo(19.5f * s, 6.5f * s); lineTo(19.5f * s, 19.5f * s); lineTo(4.5f * s, 19.5f * s); close() }
    trait(couleur, 1.8f, 4.5f, 10f, 19.5f, 10f)
    trait(couleur, 1.9f, 8.5f, 4.2f, 8.5f, 7.6f)
    trait(couleur, 1.9f, 15.5f, 4.2f, 15.5f, 7.6f)
}

/**
 * A triangle with its apex at (12, 4) and base at y = 19.5, holding a stroke and a filled dot.
 */
@Composable
fun IcAlerte(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Pixel scale for the dot. The triangle's lambda receives the same value as k.
    val s = size.width / 24f
    chemin(couleur, 1.9f) { k -> moveTo(12f * k, 4f * k); lineTo(21f * k, 19.5f * k); lineTo(3f * k, 19.5f * k); close() }
    trait(couleur, 1.9f, 12f, 10f, 12f, 14.5f)
    drawCircle(couleur, 1.05f * s, Offset(12f * s, 17f * s))
}

/**
 * A lid line, a body that narrows from 10.8 units at the top to 9 at the bottom, a handle above
 * the lid, and two inner lines that lean toward each other.
 */
@Composable
fun IcCorbeille(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 1.8f, 4f, 6.5f, 20f, 6.5f)
    chemin(couleur, 1.8f) { s -> moveTo(6.6f * s, 6.5f * s); lineTo(7.5f * s, 20f * s); lineTo(16.5f * s, 20f * s); lineTo(17.4f * s, 6.5f * s) }
    chemin(couleur, 1.8f) { s -> moveTo(9.5f * s, 6.5f * s); lineTo(9.9f * s, 4.2f * s); lineTo(14.1f * s, 4.2f * s); lineTo(14.5f * s, 6.5f * s) }
    trait(couleur, 1.5f, 10.3f, 9.5f, 10.6f, 17f); trait(couleur, 1.5f, 13.7f, 9.5f, 13.4f, 17f)
}

/**
 * A check mark with its corner at (10, 17.5). The long arm rises to (19, 6.5).
 */
@Composable
fun IcCoche(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 2.2f) { s -> moveTo(5f * s, 12.5f * s); lineTo(10f * s, 17.5f * s); lineTo(19f * s, 6.5f * s) }
}

/**
 * Three outlined 6-unit squares at the top-left, top-right and bottom-left. Each has a filled
 * 1.2-unit centre offset by 2.4, so the centre sits exactly in the middle (2.4 + 0.6 = 3).
 */
@Composable
fun IcQr(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    listOf(4f to 4f, 14f to 4f, 4f to 14f).forEach { (x, y) ->
        drawRect(couleur, Offset(x * s, y * s), Size(6f * s, 6f * s), style = Stroke(1.8f * s))
        drawRect(couleur, Offset((x + 2.4f) * s, (y + 2.4f) * s), Size(1.2f * s, 1.2f * s))
    }
    // Four filled 1.8-unit dots scattered in the bottom-right quadrant, which has no square.
    listOf(14f to 14f, 17.5f to 14f, 14f to 17.5f, 18.2f to 18.2f).forEach { (x, y) ->
        drawRect(couleur, Offset(x * s, y * s), Size(1.8f * s, 1.8f * s))
    }
}

// Icon composables: each one draws a small icon (barcode, refresh, magnifier,
// filter, sort) onto a Canvas in the given colour, on a 24-unit grid.
// Helpers used here, declared elsewhere in the file:
//   private fun DrawScope.trait(couleur: Color, ep: Float, x1: Float, y1: Float, x2: Float, y2: Float)
//   private fun DrawScope.chemin(couleur: Color, ep: Float, bloc: Path.(Float) -> Unit)

/** Code-barres simple. */
@Composable
fun IcCodeBarres(modifier: Modifier = Modifier, couleur: Color) {
    // Six bars, all from y = 6 to 18, with widths alternating between 2.2 and 1.2.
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
    // Three short bars 6 units tall inside an almost full circular arrow.
    Canvas(modifier = modifier) {
        val u = size.width / 24f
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
        // The arrowhead surrounds the arc's starting end at about (16.25, 4.64).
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
    // The same arc and arrowhead as IcCodeBarresRafale, without the bars. The two are separate
    // copies, so changing one does not change the other.
    Canvas(modifier = modifier) {
        val u = size.width / 24f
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

/** Loupe. */
@Composable
fun IcLoupe(modifier: Modifier = Modifier, couleur: Color) {
    // A lens ring of radius 6.3 around (10.3, 10.3). The handle starts at (15, 15), about 6.65
    // units from the centre, which is just outside the ring.
    Canvas(modifier = modifier) {
        val u = size.width / 24f
        drawCircle(couleur, radius = 6.3f * u, center = Offset(10.3f * u, 10.3f * u), style = Stroke(width = 1.9f * u))
        trait(couleur, 2.1f, 15f, 15f, 20f, 20f)
    }
}

/** Filtre. */
@Composable
fun IcFiltre(modifier: Modifier = Modifier, couleur: Color) {
    // Three lines centred on x = 12 that shrink from 16 to 10 to 4 units long.
    Canvas(modifier = modifier) {
        trait(couleur, 2.2f, 4f, 6f, 20f, 6f)
        trait(couleur, 2.2f, 7f, 12f, 17f, 12f)
        trait(couleur, 2.2f, 10f, 18f, 14f, 18f)
    }
}

/** Tri ↕. */
@Composable
fun IcTri(modifier: Modifier = Modifier, couleur: Color) {
    // A down arrow on x = 7 and an up arrow on x = 17. The moveTo calls keep the four strokes
    // apart.
    Canvas(modifier = modifier) {
        chemin(couleur, 2f) { s ->
            moveTo(7f * s, 5f * s); lineTo(7f * s, 19f * s)
            moveTo(4f * s, 16f * s); lineTo(7f * s, 19f * s); lineTo(10f * s, 16f * s)
            moveTo(17f * s, 19f * s); lineTo(17f * s, 5f * s)
            moveTo(14f * s, 8f * s); lineTo(17f * s, 5f * s); lineTo(20f * s, 8f * s)
        }
    }
}

/**
 * Jeu d’icônes de la maquette (dessinées au trait, style stroke) + la marque Remplissez.
 */

/** Marque : l’app « Geze » remplissée — écriture italique serrée + point accent. */
@Composable
fun Marque(
    modifier: Modifier = Modifier,
    taille: TextUnit = 32.sp,
    couleurLettres: Color = Color(0xFF3B2E7A), // mauve-navy, le violet du « Geze »
    couleurPoint: Color,
) {
    // The letter spacing is proportional to the size: the default 32 sp gives -0.576 sp, which
    // pulls the letters closer together.
    val pas = (-0.018f * taille.value).sp // tracking négatif serré
    // 0.16 × size, which is 5.12 dp at the default 32 sp. The dot's diameter uses the same factor.
    val marge = (0.16f * taille.value).dp // coupe l’espace avant le point
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = "Geze",
            color = couleurLettres,
            fontSize = taille,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = pas
        )
        // The dot is shifted left by its own diameter. offset moves only where it is drawn, so the
        // Row still reserves the dot's original width after the text.
        Box(
            Modifier
                .size((taille.value * 0.16f).dp)
                .offset(x = -marge) // avance le point sous la queue du « Z » (italique, serré)
                .clip(CircleShape)
                .background(couleurPoint)
        )
    }
}

/**
 * Three 14-unit lines spaced 5 units apart at y = 7, 12 and 17.
 */
@Composable
fun IcListe(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 2.2f, 5f, 7f, 19f, 7f)
    trait(couleur, 2.2f, 5f, 12f, 19f, 12f)
    trait(couleur, 2.2f, 5f, 17f, 19f, 17f)
}

/**
 * Four outlined squares 6.5 units wide, starting at 4.5 and 13, which leaves a 2-unit gap between
 * them (4.5 + 6.5 = 11).
 */
@Composable
fun IcGrille(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f; val ep = 1.8f * s
    listOf(4.5f to 4.5f, 13f to 4.5f, 4.5f to 13f, 13f to 13f).forEach { (x, y) ->
        drawRoundRect(couleur, Offset(x * s, y * s), Size(6.5f * s, 6.5f * s), CornerRadius(1.4f * s), style = Stroke(ep))
    }
}

/**
 * A ring of radius 8.5 with a stem from y = 11 to 16 and a filled dot at y = 8, drawn in that
 * order.
 */
@Composable
fun IcInfo(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    drawCircle(couleur, 8.5f * s, Offset(12f * s, 12f * s), style = Stroke(2f * s))
    trait(couleur, 2f, 12f, 11f, 12f, 16f)
    drawCircle(couleur, 1.15f * s, Offset(12f * s, 8f * s))
}

/**
 * A filled crescent made by cutting one oval out of another of the same size.
 */
@Composable
fun IcLune(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    val plein = Path().apply { addOval(Rect(4f * s, 3.5f * s, 20f * s, 19.5f * s)) }
    // This circle (centre (17.5, 9.5), radius 8) reaches past the grid's right edge to 25.5. It is
    // only used for subtraction, so nothing is drawn there.
    val creux = Path().apply { addOval(Rect(9.5f * s, 1.5f * s, 25.5f * s, 17.5f * s)) }
    // Difference keeps the part of plein (centre (12, 11.5)) outside creux, leaving a crescent on
    // the lower left. The result is filled, not stroked.
    drawPath(Path().apply { op(plein, creux, PathOperation.Difference) }, couleur)
}

/**
 * A filled disc with eight rays. The straight rays run from 7 to 9.5 units from the centre. The
 * diagonal ones from (5.3, 5.3) to (7, 7) cover about 7.07 to 9.48 units, so every ray has nearly
 * the same span.
 */
@Composable
fun IcSoleil(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f; val c = 12f * s
    drawCircle(couleur, 3.8f * s, Offset(c, c))
    trait(couleur, 1.9f, 12f, 2.5f, 12f, 5f); trait(couleur, 1.9f, 12f, 19f, 12f, 21.5f)
    trait(couleur, 1.9f, 2.5f, 12f, 5f, 12f); trait(couleur, 1.9f, 19f, 12f, 21.5f, 12f)
    trait(couleur, 1.9f, 5.3f, 5.3f, 7f, 7f); trait(couleur, 1.9f, 17f, 17f, 18.7f, 18.7f)
    trait(couleur, 1.9f, 18.7f, 5.3f, 17f, 7f); trait(couleur, 1.9f, 7f, 17f, 5.3f, 18.7f)
}

/**
 * A camera body with a raised part from x = 9.2 to 14.8 on top, and a lens ring of radius 3.4 at
 * (12, 13.2).
 */
@Composable
fun IcCamera(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.9f) { s ->
        moveTo(3.5f * s, 8.5f * s); lineTo(7.5f * s, 8.5f * s); lineTo(9.2f * s, 6f * s)
        lineTo(14.8f * s, 6f * s); lineTo(16.5f * s, 8.5f * s); lineTo(20.5f * s, 8.5f * s)
        lineTo(20.5f * s, 19f * s); lineTo(3.5f * s, 19f * s); close()
    }
    drawCircle(couleur, 3.4f * size.width / 24f, Offset(12f * size.width / 24f, 13.2f * size.width / 24f), style = Stroke(1.9f * size.width / 24f))
}

/** Thème — cercle avec une moitié pleine (= « clair / sombre »). */
@Composable
fun IcTheme(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Unlike most icons here, s is the pixel position of the centre (12 units), not the unit size.
    val u = size.width / 24f
    val s = u * 12f
    drawCircle(couleur, radius = u * 8.3f, center = Offset(s, s), style = Stroke(width = 1.9f * u))
    // A half disc that starts at the top of the ring and follows an arc of radius 8.3, matching
    // the ring, clockwise from -90° through the right side to the bottom. close() then draws the
    // vertical diameter back up. Filled, it covers the right half.
    val demi = Path().apply {
        moveTo(s, 3.7f * u); arcTo(Rect(3.7f * u, 3.7f * u, 20.3f * u, 20.3f * u), -90f, 180f, false); close()
    }
    drawPath(demi, couleur)
}

/** Cadenas. */
@Composable
fun IcCadenas(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // The lock body is 11 × 9 units. The shackle rises from y = 11 to 8.3 on each side.
    chemin(couleur, 1.9f) { f ->
        moveTo(6.5f * f, 11f * f); lineTo(17.5f * f, 11f * f); lineTo(17.5f * f, 20f * f); lineTo(6.5f * f, 20f * f); close()
    }
    chemin(couleur, 1.9f) { f ->
        moveTo(8.5f * f, 11f * f); lineTo(8.5f * f, 8.3f * f)
        // Both control points sit at y = 5.8, so the curve's top is three quarters of the way
        // toward them: 8.3 - 0.75 × 2.5 ≈ 6.4.
        cubicTo(8.5f * f, 5.8f * f, 15.5f * f, 5.8f * f, 15.5f * f, 8.3f * f); lineTo(15.5f * f, 11f * f)
    }
    drawCircle(couleur, 1.1f * size.width / 24f, Offset(12f * size.width / 24f, 15f * size.width / 24f))
}

/** Export — flèche vers le haut sortant d'un bac. */
@Composable
fun IcExport(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A tray 14 units wide that is open at the top, with an arrow whose shaft starts inside it at
    // y = 14.5 and ends at the arrowhead tip at y = 4.2.
    chemin(couleur, 1.9f) { f ->
        moveTo(5f * f, 13.5f * f); lineTo(5f * f, 19.5f * f); lineTo(19f * f, 19.5f * f); lineTo(19f * f, 13.5f * f)
    }
    trait(couleur, 1.9f, 12f, 4.2f, 12f, 14.5f)
    chemin(couleur, 1.9f) { f -> moveTo(8.5f * f, 7.7f * f); lineTo(12f * f, 4.2f * f); lineTo(15.5f * f, 7.7f * f) }
}

/** Crayon. */
@Composable
fun IcCrayon(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A parallelogram running diagonally from the lower left to the upper right, with a line
    // parallel to its upper end about 3.1 units inside it.
    chemin(couleur, 1.8f) { f ->
        moveTo(14.5f * f, 5.5f * f); lineTo(18.5f * f, 9.5f * f); lineTo(8.5f * f, 19.5f * f)
        lineTo(4.5f * f, 15.5f * f); close()
    }
    trait(couleur, 1.6f, 12.3f, 7.7f, 16.3f, 11.7f)
}

/** Flèche diagonale vers le bas à gauche. */
@Composable
fun IcFlecheEntree(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A diagonal from the top right to the bottom left, with an arrowhead whose 6-unit arms meet
    // at (7.5, 16.5).
    trait(couleur, 2.2f, 16.5f, 7.5f, 7.5f, 16.5f)            // haut-droite → bas-gauche
    chemin(couleur, 2.2f) { f ->
        moveTo(7.5f * f, 10.5f * f); lineTo(7.5f * f, 16.5f * f); lineTo(13.5f * f, 16.5f * f)
    }
}

/** Flèche diagonale vers le haut à droite. */
@Composable
fun IcFlecheSortie(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // The mirror of IcFlecheEntree: the arrowhead meets at (16.5, 7.5).
    trait(couleur, 2.2f, 7.5f, 16.5f, 16.5f, 7.5f)            // bas-gauche → haut-droite
    chemin(couleur, 2.2f) { f ->
        moveTo(10.5f * f, 7.5f * f); lineTo(16.5f * f, 7.5f * f); lineTo(16.5f * f, 13.5f * f)
    }
}

@Composable
fun IcChevron(modifier: Modifier = Modifier, couleur: Color) {
    // A chevron pointing right with its apex at (15.5, 12).
    Canvas(modifier) {
        chemin(couleur, 2.2f) { s ->
            moveTo(9f * s, 5.5f * s)
            lineTo(15.5f * s, 12f * s)
            lineTo(9f * s, 18.5f * s)
        }
    }
}

@Composable
fun IcBulle(modifier: Modifier = Modifier, couleur: Color) {
    // A bubble with corners of radius about 3, whose control points sit 1.7 from each end (≈ 0.55
    // × 3). The tail runs from (9.5, 16) down to (6, 19.5) and back up to (6, 16).
    Canvas(modifier) {
        chemin(couleur, 2f) { s ->
            moveTo(6f * s, 4f * s); lineTo(18f * s, 4f * s)
            cubicTo(19.7f * s, 4f * s, 21f * s, 5.3f * s, 21f * s, 7f * s)
            lineTo(21f * s, 13f * s)
            cubicTo(21f * s, 14.7f * s, 19.7f * s, 16f * s, 18f * s, 16f * s)
            lineTo(9.5f * s, 16f * s); lineTo(6f * s, 19.5f * s); lineTo(6f * s, 16f * s)
            cubicTo(4.3f * s, 16f * s, 3f * s, 14.7f * s, 3f * s, 13f * s)
            lineTo(3f * s, 7f * s)
            cubicTo(3f * s, 5.3f * s, 4.3f * s, 4f * s, 6f * s, 4f * s)
            close()
        }
    }
}

@Composable
fun IcCarton(modifier: Modifier = Modifier, couleur: Color) {
    // A box body 17 × 12.5 units, a lid shaped as a trapezoid whose sides slant in toward y = 4,
    // and a 4-unit line down from the lid edge.
    Canvas(modifier) {
        val s = size.width
        chemin(couleur, 2f) { f -> moveTo(3.5f * f, 7.5f * f); lineTo(20.5f * f, 7.5f * f); lineTo(20.5f * f, 20f * f); lineTo(3.5f * f, 20f * f); close() }
        chemin(couleur, 2f) { f -> moveTo(3.5f * f, 7.5f * f); lineTo(5.5f * f, 4f * f); lineTo(18.5f * f, 4f * f); lineTo(20.5f * f, 7.5f * f); close() }
        trait(couleur, 1.8f, 12f, 7.5f, 12f, 11.5f)
    }
}

@Composable
fun IcClients(modifier: Modifier = Modifier, couleur: Color) {
    // Two people: one at the back on the right, smaller and thinner, and one at the front on the
    // left. All shapes are outlines, so neither one hides the other.
    Canvas(modifier) {
        // One unit of the 24-unit icon grid
        val unite = size.width / 24f
        drawCircle(couleur, 2.7f * unite, Offset(16.6f * unite, 7.4f * unite), style = Stroke(1.7f * unite))
        chemin(couleur, 1.7f) { s -> moveTo(15.4f * s, 12.4f * s); cubicTo(18.6f * s, 12.2f * s, 21f * s, 14f * s, 21f * s, 18.4f * s) }
        drawCircle(couleur, 3.2f * unite, Offset(9.6f * unite, 8.4f * unite), style = Stroke(1.9f * unite))
        chemin(couleur, 1.9f) { s -> moveTo(3.4f * s, 19.4f * s); cubicTo(3.4f * s, 15.6f * s, 6.2f * s, 13.8f * s, 9.6f * s, 13.8f * s); cubicTo(13f * s, 13.8f * s, 15.8f * s, 15.6f * s, 15.8f * s, 19.4f * s) }
    }
}

@Composable
fun IcArticles(modifier: Modifier = Modifier, couleur: Color) {
    // A back box shown only by its top and right edges, then a front box with its body and lid,
    // and a 3.2-unit line down from the lid edge.
    Canvas(modifier) {
        chemin(couleur, 1.7f) { s -> moveTo(8.4f * s, 5.6f * s); lineTo(20.6f * s, 5.6f * s); lineTo(20.6f * s, 15.4f * s) }
        chemin(couleur, 2f) { s -> moveTo(3.4f * s, 11.2f * s); lineTo(16.6f * s, 11.2f * s); lineTo(16.6f * s, 20.2f * s); lineTo(3.4f * s, 20.2f * s); close() }
        chemin(couleur, 1.8f) { s -> moveTo(3.4f * s, 11.2f * s); lineTo(5.2f * s, 8.4f * s); lineTo(14.8f * s, 8.4f * s); lineTo(16.6f * s, 11.2f * s); close() }
        trait(couleur, 1.6f, 10f, 11.2f, 10f, 14.4f)
    }
}

/**
 * A bell dome from y = 17 up to 5.2, a rim line wider than the dome, a short knob at y = 4, and a
 * clapper curve below the rim.
 */
@Composable
fun IcCloche(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    chemin(couleur, 1.8f) { k ->
        moveTo(6.5f * k, 17f * k); lineTo(6.5f * k, 11f * k)
        cubicTo(6.5f * k, 7.4f * k, 8.9f * k, 5.2f * k, 12f * k, 5.2f * k)
        cubicTo(15.1f * k, 5.2f * k, 17.5f * k, 7.4f * k, 17.5f * k, 11f * k)
        lineTo(17.5f * k, 17f * k)
    }
    trait(couleur, 1.8f, 4.6f, 17f, 19.4f, 17f)
    trait(couleur, 1.8f, 10.9f, 4f, 13.1f, 4f)
    chemin(couleur, 1.7f) { k -> moveTo(10.2f * k, 19.4f * k); cubicTo(10.8f * k, 20.6f * k, 13.2f * k, 20.6f * k, 13.8f * k, 19.4f * k) }
}

/** Portefeuille : corps + rabat + fermoir rond. */
@Composable
fun IcPortefeuille(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A body rectangle 16 × 11 units, a flap that slants up to y = 5, and a filled clasp dot of
    // radius 1.35 at (16.6, 13.5).
    val s = size.width / 24f
    chemin(couleur, 1.8f) { k ->
        moveTo(4f * k, 8f * k); lineTo(20f * k, 8f * k)
        lineTo(20f * k, 19f * k); lineTo(4f * k, 19f * k); close()
    }
    chemin(couleur, 1.7f) { k ->
        moveTo(4f * k, 8f * k); lineTo(6.5f * k, 5f * k)
        lineTo(16.5f * k, 5f * k); lineTo(18f * k, 8f * k)
    }
    drawCircle(couleur, 1.35f * s, center = Offset(16.6f * s, 13.5f * s))
}

/** Tableau de bord — coquille + 3 barres montantes. */
@Composable
fun IcTableauBord(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A rounded square 17 units wide with a corner radius of 3. The three bars share a bottom at y
    // = 16 and rise by 3.5, 8 and 5.5 units.
    val s = size.width / 24f
    drawRoundRect(couleur, topLeft = Offset(3.5f * s, 3.5f * s), size = Size(17f * s, 17f * s),
        cornerRadius = CornerRadius(3f * s), style = Stroke(2f * s, join = StrokeJoin.Round))
    trait(couleur, 2f, 8f, 16f, 8f, 12.5f)
    trait(couleur, 2f, 12f, 16f, 12f, 8f)
    trait(couleur, 2f, 16f, 16f, 16f, 10.5f)
}

/** Sac de courses : corps qui s'évase vers le haut + anse. */
@Composable
fun IcSacCourses(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A bag that narrows from 4..20 at the top to 5.3..18.7 at the bottom. The handle comes down
    // to y = 10, 2 units below the bag's top edge.
    chemin(couleur, 2f) { k ->
        moveTo(4f * k, 8f * k); lineTo(20f * k, 8f * k)
        lineTo(18.7f * k, 20.5f * k); lineTo(5.3f * k, 20.5f * k); close()
    }
    chemin(couleur, 2f) { k ->
        moveTo(8.8f * k, 10f * k); lineTo(8.8f * k, 6.5f * k)
        // The two cubics form a half circle of radius 3.2 centred on (12, 6.5). The control offset
        // 1.8 is about 0.56 × 3.2.
        cubicTo(8.8f * k, 4.7f * k, 10.2f * k, 3.3f * k, 12f * k, 3.3f * k)
        cubicTo(13.8f * k, 3.3f * k, 15.2f * k, 4.7f * k, 15.2f * k, 6.5f * k)
        lineTo(15.2f * k, 10f * k)
    }
}

/** Carnet clients — carnet + trois attaches + buste d'une personne. */
@Composable
fun IcCarnetClients(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A notebook body from x = 6 to 19.5. Three tabs from x = 3.5 to 6.5 cross its left edge, and
    // a head and shoulders sit inside it.
    val s = size.width / 24f
    chemin(couleur, 2f) { k ->
        moveTo(6f * k, 3.5f * k); lineTo(19.5f * k, 3.5f * k)
        lineTo(19.5f * k, 20.5f * k); lineTo(6f * k, 20.5f * k); close()
    }
    trait(couleur, 2f, 3.5f, 7.5f, 6.5f, 7.5f)
    trait(couleur, 2f, 3.5f, 12f, 6.5f, 12f)
    trait(couleur, 2f, 3.5f, 16.5f, 6.5f, 16.5f)
    // tête
    drawCircle(couleur, 2.2f * s, Offset(12.7f * s, 10f * s), style = Stroke(2f * s))
    chemin(couleur, 2f) { k ->
        moveTo(9.4f * k, 16.4f * k); cubicTo(9.4f * k, 14.2f * k, 10.9f * k, 13.1f * k, 12.7f * k, 13.1f * k)
        cubicTo(14.5f * k, 13.1f * k, 16f * k, 14.2f * k, 16f * k, 16.4f * k)
    }
}

/** Remplit un chemin tracé sur une grille de 48 unités. */
private fun DrawScope.forme(couleur: Color, bloc: Path.(Float) -> Unit) {
    // One unit of the 48-unit grid, from the width only. A 96 px canvas gives k = 2.
    val k = size.width / 48f
    val path = Path()
    // The extension lambda is called with the path as its explicit receiver. The path is then
    // filled, never stroked.
    bloc(path, k)
    drawPath(path, couleur)
}

// ===============================
// ILLUSTRATIONS
// ===============================

@Composable
fun IlAnalyse(modifier: Modifier = Modifier) {
    // A bar chart in two-tone bars, under a magnifier whose lens is filled and then ringed, with a
    // trend line drawn last on top.
    Canvas(modifier) {
        // Pixel scale for the lens circles. The 48-unit helpers compute the same value themselves.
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
        bloc48(encre, 13.5f, 28f, 3.5f, 12f, rayon = 1.4f)
        bloc48(doré, 20f, 20f, 7f, 20f, rayon = 1.4f)
        bloc48(Color(0xFFC2933C), 23.5f, 20f, 3.5f, 20f, rayon = 1.4f)
        bloc48(brique, 30f, 25f, 7f, 15f, rayon = 1.4f)
        bloc48(rouille, 33.5f, 25f, 3.5f, 15f, rayon = 1.4f)
        // Loupe
        trait48(or, 5f) {
            moveTo(28.4f * it, 25.4f * it); lineTo(38f * it, 35f * it)
        }
        trait48(Color(0xFFC2933C), 2.4f) {
            moveTo(28.4f * it, 25.4f * it); lineTo(38f * it, 35f * it)
        }
        // The lens is centred at (20, 17) with radius 11. The handle starts about 11.9 units from
        // the centre, which is inside the 3.4-unit ring stroke that reaches out to 12.7.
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
    // A bag in two tones with items sticking out of its top and a handle. Everything drawn after
    // the bag paints over it.
    Canvas(modifier) {
        val s = size.width / 48f
        forme(Color(0xFFD9A94B)) {
            moveTo(9f * it, 16f * it); lineTo(39f * it, 16f * it); lineTo(36.6f * it, 40f * it); lineTo(11.4f * it, 40f * it); close()
        }
        // The right half of the bag uses the same slanted edge as the full bag, from x = 24 to the
        // edge.
        forme(Color(0xFFC2933C)) {
            moveTo(24f * it, 16f * it); lineTo(39f * it, 16f * it); lineTo(36.6f * it, 40f * it); lineTo(24f * it, 40f * it); close()
        }
        // The items cross the bag's top edge at y = 16 and are painted over the bag.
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

/**
 * Two boxes: the back box with its lid band, then the front box with a shaded right part, its lid
 * band, a fold mark and a label.
 */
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
        // The front lid band is drawn after the side shading, so it runs across the full width of
        // the box.
        bloc48(or, 17f, 22f, 24f, 5f, rayon = 1.8f)
        // A fold mark at x = 29, where the shaded part starts, drawn down through the 5-unit lid
        // band.
        trait48(Color(0xFF6B5220), 1.4f) { moveTo(29f * it, 22f * it); lineTo(29f * it, 27f * it) }
        bloc48(Color(0xFF3E8E62), 24.5f, 27f, 9f, 3.4f, rayon = 1.2f)
    }
}

@Composable
fun IlCategories(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Three tags, each shifted 5 right and 6 down from the previous one, so later tags paint
        // over earlier ones.
        etiquette48(Color(0xFF3E8E62), 6f, 9f)
        etiquette48(Color(0xFFC96F4E), 11f, 15f)
        etiquette48(Color(0xFFD9A94B), 16f, 21f)
        // This dot is scaled by minDimension rather than the width that forme uses. On a square
        // canvas both give the same result. It sits near the pointed end of the last tag.
        drawCircle(
            color = Color(0xFF5A4520),
            radius = size.minDimension * 2.2f / 48f,
            center = Offset(size.minDimension * 21.5f / 48f, size.minDimension * 26.5f / 48f)
        )
    }
}

/**
 * A tag 26 units wide and 18 tall whose left end comes to a point at mid-height. With x = 6 and y
 * = 9 the corners are (11, 9), (32, 9), (32, 27) and (11, 27), and the point is (6, 18).
 */
private fun DrawScope.etiquette48(couleur: Color, x: Float, y: Float) {
    forme(couleur) {
        moveTo((5f + x) * it, y * it); lineTo((26f + x) * it, y * it); lineTo((26f + x) * it, (18f + y) * it)
        lineTo((5f + x) * it, (18f + y) * it); lineTo(x * it, (y + 9f) * it); close()
    }
}

/**
 * Stroke width and coordinates are in 48-grid units, with round caps and joins. The block receives
 * the unit size, like chemin.
 */
private fun DrawScope.trait48(couleur: Color, epaisseur: Float, bloc: Path.(Float) -> Unit) {
    val s = size.width / 48f
    drawPath(Path().apply { bloc(this, s) }, couleur, style = Stroke(width = epaisseur * s, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/**
 * A filled rounded rectangle whose position, size and corner radius are all in 48-grid units.
 */
private fun DrawScope.bloc48(couleur: Color, x: Float, y: Float, l: Float, h: Float, rayon: Float) {
    val s = size.width / 48f
    drawRoundRect(couleur, Offset(x * s, y * s), Size(l * s, h * s), CornerRadius(rayon * s))
}

// ── Illustrations sur une grille de 48 unités ───────
@Composable
fun IlRapports(modifier: Modifier = Modifier) {
    // Three sheets stacked from back to front, each offset 3 left and 2 up from the one behind.
    // The front sheet has edge lines, text bars and a badge with a check.
    Canvas(modifier) {
        val s = size.width / 48f
        val feuille = Color(0xFFF3EFE4); val feu = Color(0xFF8A6A28)
        // 3 feuilles en pile
        bloc48(Color(0xFFE9E3D6), 12f, 10f, 26f, 32f, 2.6f)
        bloc48(Color(0xFFDFD8C8), 9f, 8f, 26f, 32f, 2.6f)
        bloc48(feuille, 6f, 6f, 26f, 32f, 2.6f)
        // The vertical edge line stops 2.6 units short of each end of the front sheet, matching
        // its corner radius. The bottom line runs its full width from x = 6 to 32.
        trait48(feu, 1.4f) { k -> moveTo(6f*k,8.6f*k); lineTo(6f*k,35.4f*k); moveTo(6f*k,38f*k); lineTo(32f*k,38f*k) }
        // lignes de texte
        bloc48(Color(0xFFD9A94B), 10f, 11f, 12f, 3.2f, 1.6f)
        bloc48(Color(0xFFCFC7B8), 10f, 18f, 18f, 2.6f, 1.3f)
        bloc48(Color(0xFFCFC7B8), 10f, 23f, 14f, 2.6f, 1.3f)
        bloc48(Color(0xFFCFC7B8), 10f, 28f, 16f, 2.6f, 1.3f)
        // pastille avec coche
        val c = Offset(33f*s, 33f*s)
        drawCircle(Color(0xFFB0523B), 8f*s, c)
        drawCircle(Color(0xFF8E4230), 8f*s, c, style = Stroke(2f*s))
        trait48(Color.White, 2.4f) { k -> moveTo(29.6f*k,33.2f*k); lineTo(32.2f*k,35.8f*k); lineTo(37f*k,30.4f*k) }
    }
}

@Composable
fun IlClients(modifier: Modifier = Modifier) {
    // The back person is drawn first so the front person paints over them. Each body is a closed
    // dome, from the ground line up to shoulder height and back down.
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
/**
 * A filled rounded rectangle on the 24 grid. voile replaces the colour's alpha with 0.30, whatever
 * alpha it had before.
 */
private fun DrawScope.pave(couleur: Color, x: Float, y: Float, l: Float, h: Float, r: Float) {
    val s = size.width / 24f
    drawRoundRect(couleur, topLeft = Offset(x * s, y * s),
        size = Size(l * s, h * s), cornerRadius = CornerRadius(r * s))
}
/**
 * The rectangle edges lie on the middle of the stroke, so the outline extends ep / 2 beyond the
 * given box on every side.
 */
private fun DrawScope.paveVide(couleur: Color, ep: Float, x: Float, y: Float, l: Float, h: Float, r: Float) {
    val s = size.width / 24f
    drawRoundRect(couleur, topLeft = Offset(x * s, y * s),
        size = Size(l * s, h * s), cornerRadius = CornerRadius(r * s),
        style = Stroke(ep * s, join = StrokeJoin.Round))
}

/**
 * Four 8-unit tiles with a 2-unit gap. The top-left and bottom-right tiles are full colour, and
 * the other two use the 0.30-alpha veil.
 */
@Composable
fun IcAccueilPaves(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        pave(couleur, 3f, 3f, 8f, 8f, 2.4f); pave(voile(couleur), 13f, 3f, 8f, 8f, 2.4f)
        pave(voile(couleur), 3f, 13f, 8f, 8f, 2.4f); pave(couleur, 13f, 13f, 8f, 8f, 2.4f)
    }
}

/**
 * Tiles 7.4 units wide at 3.4 and 13.2. The 1.9 stroke adds 0.95 outside, so the outer edges span
 * about 2.45 to 21.55, close to the filled variant's 3 to 21.
 */
@Composable
fun IcAccueilPavesContour(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        paveVide(couleur, 1.9f, 3.4f, 3.4f, 7.4f, 7.4f, 2.4f)
        paveVide(couleur, 1.9f, 13.2f, 3.4f, 7.4f, 7.4f, 2.4f)
        paveVide(couleur, 1.9f, 3.4f, 13.2f, 7.4f, 7.4f, 2.4f)
        paveVide(couleur, 1.9f, 13.2f, 13.2f, 7.4f, 7.4f, 2.4f)
    }
}

// Clock, cash-register and credit-card icons, filled and outlined, drawn on a 24-unit grid.
@Composable
fun IcHorloge(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // A disc of radius 8.8 at 0.30 alpha behind two hands in full colour that meet at (12, 12.2).
    val u = size.width / 24f
    val voileCouleur = voile(couleur)
    drawCircle(voileCouleur, radius = 8.8f * u, center = Offset(12f * u, 12f * u))
    chemin(couleur, 2.1f) { k ->
        moveTo(12f * k, 7f * k); lineTo(12f * k, 12.2f * k); lineTo(15.3f * k, 14.2f * k)
    }
}

/**
 * The outlined variant: a ring of radius 8.6 with hands 0.2 shorter, drawn with the same 1.9 width
 * as the ring.
 */
@Composable
fun IcHorlogeContour(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val u = size.width / 24f
    drawCircle(couleur, radius = 8.6f * u, center = Offset(12f * u, 12f * u), style = Stroke(width = 1.9f * u))
    chemin(couleur, 1.9f) { k ->
        moveTo(12f * k, 7.2f * k); lineTo(12f * k, 12.2f * k); lineTo(15.2f * k, 14.1f * k)
    }
}

// ----------------------------------------------------------------------------------------------
// Caisse enregistreuse
// ----------------------------------------------------------------------------------------------

@Composable
fun IcCaisse(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // corps arrondi
    pave(voile(couleur), 2.6f, 9.4f, 18.8f, 11.2f, 2.4f)
    // The display band runs from y = 3.4 to 9.4, ending exactly where the veiled body begins.
    pave(couleur, 5.4f, 3.4f, 13.2f, 6f, 1.8f)
    // touches
    pave(couleur, 5.6f, 12.6f, 4f, 2.2f, 1.1f)
    pave(couleur, 11f, 12.6f, 4f, 2.2f, 1.1f)
    pave(couleur, 5.6f, 16.4f, 9.4f, 2.2f, 1.1f)
}

@Composable
fun IcCaisseContour(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // Body from y = 9.6 to 20.4 with the display above it from 3.6 to 9.6, so their outlines share
    // an edge.
    paveVide(couleur, 1.9f, 3f, 9.6f, 18f, 10.8f, 2.4f)
    paveVide(couleur, 1.9f, 6f, 3.6f, 12f, 6f, 1.8f)
    trait(couleur, 1.7f, 6.6f, 13.6f, 9.4f, 13.6f)
    trait(couleur, 1.7f, 11.4f, 13.6f, 14.2f, 13.6f)
    trait(couleur, 1.7f, 6.6f, 17.2f, 14.2f, 17.2f)
}

// ----------------------------------------------------------------------------------------------
// Carte bancaire
// ----------------------------------------------------------------------------------------------

@Composable
fun IcCarteCredit(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    pave(voile(couleur), 2.6f, 5.2f, 18.8f, 13.6f, 3f)
    // A corner radius of 0 gives square ends. The stripe spans the full card width from x = 2.6 to
    // 21.4.
    pave(couleur, 2.6f, 8.6f, 18.8f, 2.6f, 0f)        // bande magnetique
    pave(couleur, 14.6f, 13.6f, 4.6f, 2.4f, 1.2f)     // puce
}

@Composable
fun IcCarteCreditContour(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    // The card outline, with a full-width stripe line and a short line where the chip sits.
    paveVide(couleur, 1.9f, 2.9f, 5.5f, 18.2f, 13f, 3f)
    trait(couleur, 2.2f, 2.9f, 10f, 21.1f, 10f)
    trait(couleur, 2f, 15f, 15.4f, 18.4f, 15.4f)
}

@Composable fun IcImprimante(modifier: Modifier = Modifier, couleur: Color) {
    Canvas(modifier) {
        // The paper tray behind, open at the bottom where it meets the body. The Int × Float
        // coordinates such as 7 * s give Float results.
        chemin(couleur, 2f) { s ->
            // tiroir papier (derrière)
            moveTo(7 * s, 7.5f * s); lineTo(7 * s, 3.5f * s); lineTo(17 * s, 3.5f * s); lineTo(17 * s, 7.5f * s)
        }
        // The body is closed from y = 7.5 to 15.5. The output tray below is open at the top and
        // attaches to its bottom edge.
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
    // A top block with a darker strip, then a larger block drawn over its lower part, then a side
    // shade, a band and a clasp.
    Canvas(modifier) {
        val dore = Color(0xFFD9A94B)
        val doreC = Color(0xFFC2933C)
        val pied = Color(0xFF8A6A28)
        bloc48(Color(0xFF3E8E62), 14f, 12f, 22f, 12f, 1.4f)
        bloc48(Color(0xFF2F7050), 14f, 12f, 22f, 3f, 1.4f)
        // This block starts at y = 17, so it covers the top block from 17 to 24 and leaves its
        // upper 5 units and the darker strip visible.
        bloc48(dore, 8f, 17f, 32f, 22f, 3f)
        forme(doreC) { s -> moveTo(24 * s, 17 * s); lineTo(37 * s, 17 * s); lineTo(37 * s, 39 * s); lineTo(24 * s, 39 * s); close() }
        bloc48(pied, 8f, 24f, 32f, 7f, 2f)
        // The clasp spans y = 26 to 32, so it sticks 1 unit out below the 24..31 band, with a
        // small block inside it.
        bloc48(Color(0xFF6B5220), 29f, 26f, 8f, 6f, 1.6f)
        bloc48(dore, 31.5f, 28f, 3f, 2.5f, 0.8f)
    }
}

@Composable
fun IlJournal(modifier: Modifier = Modifier) {
    // A closed book: a spine strip, a cover and its shaded half, pages with a shaded half, three
    // rows of writing bands, and a bookmark painted last.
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
        // The cover starts at x = 10, over the spine that starts at 8, so 2 units of spine stay
        // visible on the left.
        bloc48(couverture, 10f, 8f, 30f, 34f, 3f)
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
    // A monitor with a shaded frame and screen halves, a header bar, a trend line, two bars, a
    // stand and base, and a key drawn last over the bottom-right corner.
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
        // The stand widens from 17..27 at the top to 15..29 at the base. The base bar is drawn
        // after it, from 12 to 32.
        forme(ecranSombre) { s -> moveTo(17 * s, 33 * s); lineTo(27 * s, 33 * s); lineTo(29 * s, 39 * s); lineTo(15 * s, 39 * s); close() }
        bloc48(ecran, 12f, 38f, 20f, 3f, 1.5f)
        // clé dans le coin
        val u = size.width / 48f
        // The key ring has radius 6.6 at (35, 35). The shaft runs left to x = 21, and the teeth
        // drop from x = 22 and 26 as separate sub-paths.
        drawCircle(dore, 6.6f * u, Offset(35f * u, 35f * u), style = Stroke(width = 3.4f * u))
        trait48(dore, 3.4f) { s ->
            moveTo(30 * s, 35 * s); lineTo(21 * s, 35 * s)
            moveTo(22 * s, 35 * s); lineTo(22 * s, 39 * s)
            moveTo(26 * s, 35 * s); lineTo(26 * s, 38.4f * s)
        }
    }
}

/** Illustration Geze web, version grande. */
@Composable
fun IlGezeWebGrande(modifier: Modifier = Modifier) {
    // The palette is read in the composable scope, before Canvas. The draw lambda is not
    // composable and cannot call it.
    val p = paletteIllustration()
    Canvas(modifier = modifier) {
        // Coordonnées exprimées sur une largeur de référence de 240.
        val echelle = size.width / 240f

        // A local helper that closes over echelle. It draws a filled rounded block, with alpha
        // defaulting to fully opaque.
        fun bloc(
            couleur: Color,
            x: Float,
            y: Float,
            w: Float,
            h: Float,
            rayon: Float,
            alpha: Float = 1f,
        ) {
            drawRoundRect(
                color = couleur,
                topLeft = Offset(x * echelle, y * echelle),
                size = Size(w * echelle, h * echelle),
                cornerRadius = CornerRadius(rayon * echelle),
                alpha = alpha,
            )
        }

        // The ground shadow is drawn first, so every later shape sits on top of it. Its alpha
        // comes from the palette.
        drawOval(p.ombre, Offset(36f * echelle, 135f * echelle), Size(168f * echelle, 16f * echelle), alpha = p.ombreAlpha)
        // Two faint discs behind the scene, both using the palette's rondAlpha.
        drawCircle(p.vert, 13f * echelle, Offset(208f * echelle, 112f * echelle), alpha = p.rondAlpha)
        drawCircle(p.or, 17f * echelle, Offset(30f * echelle, 26f * echelle), alpha = p.rondAlpha)

        // Avant-plan.
        bloc(p.nuit, 20f, 46f, 48f, 76f, 10f)
        bloc(p.ivoire, 25f, 52f, 38f, 58f, 4f)
        bloc(p.or, 31f, 60f, 18f, 5f, 2.5f)
        bloc(p.gris, 31f, 70f, 26f, 4f, 2f)
        bloc(p.gris, 31f, 78f, 22f, 4f, 2f)
        bloc(Color.White, 76f, 36f, 40f, 26f, 5f)
        bloc(p.or, 82f, 42f, 16f, 4f, 2f)
        // A dark bar at 0.25 alpha inside the white card.
        bloc(p.nuit, 82f, 50f, 26f, 5f, 2.5f, 0.25f)
        // A second card at 0.62 alpha. Its contents use the same alpha, so the whole card looks
        // faded.
        bloc(Color.White, 70f, 76f, 34f, 22f, 5f, 0.62f)
        bloc(p.vert, 76f, 81f, 13f, 4f, 2f, 0.62f)
        bloc(p.nuit, 76f, 88f, 20f, 4f, 2f, 0.16f)

        // Trait doré en pointillé.
        val memoire = Path().apply {
            moveTo(64f * echelle, 70f * echelle)
            cubicTo(78f * echelle, 60f * echelle, 94f * echelle, 56f * echelle, 108f * echelle, 58f * echelle)
        }
        // Intervals of 1 on and 6 off, scaled like every coordinate. With round caps and a 2.6
        // width, each 1-unit dash becomes a dot about 3.6 units long.
        drawPath(
            path = memoire,
            color = p.or,
            style = Stroke(
                width = 2.6f * echelle,
                cap = StrokeCap.Round,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(1f * echelle, 6f * echelle)),
            ),
        )

        // Fenêtre arrière.
        bloc(p.nuit, 122f, 30f, 102f, 76f, 9f)
        bloc(p.ivoire, 129f, 37f, 88f, 58f, 5f)
        bloc(p.or, 136f, 44f, 30f, 7f, 3.5f)
        // Two faint panels at 0.07 alpha, side by side under the curve and the bars.
        bloc(p.nuit, 136f, 58f, 34f, 18f, 4f, 0.07f)
        bloc(p.nuit, 176f, 58f, 34f, 18f, 4f, 0.07f)

        // Courbe et barres, à droite.
        val graphe = Path().apply {
            moveTo(142f * echelle, 70f * echelle)
            lineTo(149f * echelle, 62f * echelle)
            lineTo(156f * echelle, 67f * echelle)
            lineTo(165f * echelle, 56f * echelle)
        }
        drawPath(graphe, p.vert, style = Stroke(width = 3f * echelle, cap = StrokeCap.Round, join = StrokeJoin.Round))
        // The three bars share a bottom at y = 73 (64 + 9, 60 + 13, 67 + 6), and their alpha drops
        // from 1 to 0.55 to 0.35.
        bloc(p.or, 182f, 64f, 6f, 9f, 2f)
        bloc(p.or, 192f, 60f, 6f, 13f, 2f, 0.55f)
        bloc(p.or, 202f, 67f, 6f, 6f, 2f, 0.35f)

        // Socle trapézoïdal.
        val cartouche = Path().apply {
            // The trapezoid widens from 156..190 at the top to 151..195 at the bottom.
            moveTo(156f * echelle, 106f * echelle)
            lineTo(190f * echelle, 106f * echelle)
            lineTo(195f * echelle, 122f * echelle)
            lineTo(151f * echelle, 122f * echelle)
            close()
        }
        drawPath(cartouche, p.nuitFonce)
        // The base bar starts at y = 121, 1 unit above the trapezoid's bottom edge, so the two
        // overlap.
        bloc(p.nuit, 142f, 121f, 62f, 7f, 3.5f)
    }
}

@Composable
fun IcGoogleG(modifier: Modifier = Modifier) {
    // Scaled by minDimension, unlike the width-based icons, so the drawing fits a non-square
    // canvas along its shorter side.
    Canvas(modifier) {
        val bleu = Color(0xFF4285F4)
        val vert = Color(0xFF34A853)
        val jaune = Color(0xFFFBBC05)
        val rouge = Color(0xFFEA4335)
        val echelle = size.minDimension / 48f
        // Every arc shares a 32-unit square at (8, 8): centre (24, 24), radius 16. The 11-unit
        // stroke puts the ring between radius 10.5 and 21.5.
        val cadre = Size(32f * echelle, 32f * echelle)
        val origine = Offset(8f * echelle, 8f * echelle)
        val epaisseur = 11f * echelle
        // The colour spans in degrees are -125 to -46, -180 to -125, 50 to 125 and -46 to 50. No
        // arc covers 125 to 180.
        drawArc(rouge, -125f, 79f, false, origine, cadre, style = Stroke(epaisseur))
        drawArc(jaune, -180f, 55f, false, origine, cadre, style = Stroke(epaisseur))
        drawArc(vert, 50f, 75f, false, origine, cadre, style = Stroke(epaisseur))
        drawArc(bleu, -46f, 96f, false, origine, cadre, style = Stroke(epaisseur))
        // A bar from the centre line x = 24 out to 39, spanning y = 20.5 to 27.5 and centred on y
        // = 24, the same colour as the last arc.
        drawRect(
            bleu,
            topLeft = Offset(24f * echelle, 20.5f * echelle),
            size = Size(15f * echelle, 7f * echelle),
        )
    }
}

/** Illustration de calculatrice, en couleurs fixes. */
@Composable
fun IlCalculatrice(modifier: Modifier = Modifier) {
    // A body block with a shaded strip, a screen, a 3 × 3 key grid and one wide key below it.
    Canvas(modifier) {
        val fond = Color(0xFF3A3226)
        val contour = Color(0xFF2A241B)
        val ecran = Color(0xFF8FCFAE)
        val touches = Color(0xFFF3EFE4)
        val operation = Color(0xFFD9A94B)
        bloc48(fond, 12f, 6f, 24f, 36f, 3.5f)
        forme(contour) {
            moveTo(30f * it, 6f * it)
            lineTo(33f * it, 6f * it)
            lineTo(33f * it, 42f * it)
            lineTo(30f * it, 42f * it)
            close()
        }
        bloc48(ecran, 15f, 9.5f, 18f, 7f, 1.4f)
        // Keys 4.5 × 4 on a 6-unit pitch leave gaps of 1.5 across and 2 down.
        for (ligne in listOf(20f, 26f, 32f)) {
            for (colonne in listOf(15.5f, 21.5f, 27.5f)) {
                bloc48(touches, colonne, ligne, 4.5f, 4f, 1f)
            }
        }
        // The wide key runs from x = 15.5 to 32, ending where the last column does (27.5 + 4.5 =
        // 32).
        bloc48(operation, 15.5f, 38f, 16.5f, 4f, 1f)
    }
}

/** Sauvegarde en local : document bleu nuit relié par un pointillé or à un bloc ivoire
 *  (barres or, lignes grises), sceau vert coché + halos. */
@Composable
fun IlSauvegarde(modifier: Modifier = Modifier) {
    // Read outside Canvas for the same reason as in IlGezeWebGrande. The fields are copied into
    // locals below.
    val c = paletteIllustration()
    Canvas(modifier = modifier) {
        val nuit = c.nuit
        val nuitFonce = c.nuitFonce
        val ivoire = c.ivoire
        val gris = c.gris
        val or = c.or
        val vert = c.vert
        // One unit of the 240-wide reference. The vertical scale is set to the same value, so
        // heights follow the width.
        val sx = size.width / 240f
        val sy = sx
        // Converts a point on the 240 grid to a pixel Offset.
        fun s(x: Float, y: Float) = Offset(x * sx, y * sy)

        // Ombre portée au sol.
        drawOval(c.ombre, topLeft = s(40f, 136f), size = Size(160f * sx, 15f * sy), alpha = c.ombreAlpha)
        // Halos vert et or.
        drawCircle(vert, radius = 14f * sx, center = s(206f, 34f), alpha = 0.15f)
        // Both halos use a fixed 0.15 alpha, unlike IlGezeWebGrande, which reads rondAlpha from
        // the palette.
        drawCircle(or, radius = 18f * sx, center = s(28f, 108f), alpha = 0.15f)

        // Document bleu nuit avec sa feuille ivoire, sa ligne or et ses lignes grises.
        drawIlSauvegardeBloc(sx, this, nuit, 22f, 40f, 52f, 84f, 11f)
        // The ivory sheet is inset 6 units from the dark document, and its line blocks are inset
        // another 6 units.
        drawIlSauvegardeBloc(sx, this, ivoire, 28f, 47f, 40f, 63f, 4f)
        drawIlSauvegardeBloc(sx, this, or, 34f, 55f, 19f, 5f, 2.5f)
        drawIlSauvegardeBloc(sx, this, gris, 34f, 66f, 28f, 4f, 2f)
        drawIlSauvegardeBloc(sx, this, gris, 34f, 74f, 23f, 4f, 2f)
        drawIlSauvegardeBloc(sx, this, gris, 34f, 82f, 26f, 4f, 2f)

        // Liaison pointillée vers le bloc de sauvegarde.
        val lien = Path().apply {
            // The dotted link starts right of the document, whose right edge is at 74, and ends at
            // x = 126, short of the ivory block at 136.
            moveTo(80f * sx, 78f * sy)
            cubicTo(96f * sx, 66f * sy, 112f * sx, 60f * sy, 126f * sx, 60f * sy)
        }
        drawPath(
            lien,
            color = or,
            style = Stroke(
                width = 2.6f * sx, cap = StrokeCap.Round,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(1f * sx, 6f * sx)),
            ),
        )

        // Bloc ivoire (avec un bloc estompé derrière) + barres or + lignes grises.
        drawIlSauvegardeBloc(sx, this, ivoire, 150f, 30f, 62f, 80f, 7f, 0.45f)
        // The main ivory block is drawn over the faded one at 0.45 alpha that sits behind it.
        drawIlSauvegardeBloc(sx, this, ivoire, 136f, 38f, 68f, 86f, 8f)
        // The same rectangle again in nuitFonce at 0.05 alpha, which tints the ivory block
        // slightly.
        drawIlSauvegardeBloc(sx, this, nuitFonce, 136f, 38f, 68f, 86f, 8f, 0.05f)
        // A vertical bar centred on x = 170. The three horizontal bars below it are 18, 14 and 10
        // wide, and each one is also centred on 170 (161 + 9, 163 + 7, 165 + 5).
        drawIlSauvegardeBloc(sx, this, or, 168f, 52f, 4f, 26f, 2f)
        drawIlSauvegardeBloc(sx, this, or, 161f, 57f, 18f, 3f, 1.5f)
        drawIlSauvegardeBloc(sx, this, or, 163f, 65f, 14f, 3f, 1.5f)
        drawIlSauvegardeBloc(sx, this, or, 165f, 73f, 10f, 3f, 1.5f)
        // The two grey lines fade from 0.55 to 0.35 alpha.
        drawIlSauvegardeBloc(sx, this, gris, 148f, 90f, 44f, 4f, 2f, 0.55f)
        drawIlSauvegardeBloc(sx, this, gris, 148f, 99f, 32f, 4f, 2f, 0.35f)

        // Sceau vert coché.
        drawCircle(vert, radius = 15f * sx, center = s(204f, 110f))
        // The check mark's corner at (202, 115) is placed inside the seal of radius 15 centred on
        // (204, 110).
        val chk = Path().apply {
            moveTo(197f * sx, 110f * sy)
            lineTo(202f * sx, 115f * sy)
            lineTo(212f * sx, 104f * sy)
        }
        drawPath(chk, color = Color.White, style = Stroke(width = 3.2f * sx, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** Bloc arrondi de [IlSauvegarde] ; coordonnées exprimées sur une largeur de référence de 240. */
private fun drawIlSauvegardeBloc(
    scale: Float,
    scope: DrawScope,
    color: Color,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    radius: Float,
    alpha: Float = 1f,
) {
    // One scale is used for both axes, so every coordinate and size is multiplied by the
    // width-based factor.
    scope.drawRoundRect(
        color = color,
        topLeft = Offset(x * scale, y * scale),
        size = Size(width * scale, height * scale),
        cornerRadius = CornerRadius(radius * scale),
        alpha = alpha,
    )
}

/** Sauvegarde en ligne : variante de [IlSauvegarde]. Même document + sceau vert,
 *  mais cadre bleu nuit à trois rangées ivoire dégressives, et halos or + vert. */
@Composable
fun IlSauvegardeEnLigne(modifier: Modifier = Modifier) {
    // Built like IlSauvegarde: the palette is read outside Canvas and then drawn on the 240 grid.
    val c = paletteIllustration()
    Canvas(modifier = modifier) {
        val nuit = c.nuit
        val nuitFonce = c.nuitFonce
        val ivoire = c.ivoire
        val gris = c.gris
        val or = c.or
        val vert = c.vert
        val sx = size.width / 240f
        val sy = sx
        fun s(x: Float, y: Float) = Offset(x * sx, y * sy)

        // Ombre portée au sol.
        drawOval(c.ombre, topLeft = s(38f, 136f), size = Size(164f * sx, 15f * sy), alpha = c.ombreAlpha)
        // Halo or et halo vert.
        drawCircle(c.or, radius = 17f * sx, center = s(30f, 30f), alpha = 0.15f)
        drawCircle(c.vert, radius = 13f * sx, center = s(208f, 116f), alpha = 0.16f)

        // Document bleu nuit.
        drawIlSauvegardeEnLigneBloc(sx, this, nuit, 20f, 44f, 52f, 82f, 11f)

        // Feuille ivoire + ligne or + lignes grises.
        drawIlSauvegardeEnLigneBloc(sx, this, ivoire, 26f, 51f, 40f, 62f, 4f)
        drawIlSauvegardeEnLigneBloc(sx, this, or, 32f, 59f, 19f, 5f, 2.5f)
        drawIlSauvegardeEnLigneBloc(sx, this, gris, 32f, 70f, 28f, 4f, 2f)
        drawIlSauvegardeEnLigneBloc(sx, this, gris, 32f, 78f, 23f, 4f, 2f)
        drawIlSauvegardeEnLigneBloc(sx, this, gris, 32f, 86f, 26f, 4f, 2f)

        // Liaison pointillée vers le cadre de droite.
        val cable = Path().apply {
            // The curve runs from the document, whose right edge is at 72, to x = 138, short of
            // the frame at 146.
            moveTo(78f * sx, 76f * sy)
            cubicTo(98f * sx, 60f * sy, 118f * sx, 52f * sy, 138f * sx, 52f * sy)
        }
        drawPath(
            cable,
            color = c.or,
            style = Stroke(
                width = 2.6f * sx, cap = StrokeCap.Round,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(1f * sx, 6f * sx)),
            ),
        )

        // Cadre bleu nuit voilé + 3 rangées ivoire de plus en plus estompées.
        drawIlSauvegardeEnLigneBloc(sx, this, nuit, 146f, 36f, 72f, 88f, 9f)
        // The same rectangle in nuitFonce at 0.30 alpha darkens the frame.
        drawIlSauvegardeEnLigneBloc(sx, this, nuitFonce, 146f, 36f, 72f, 88f, 9f, 0.30f)
        // Rows start every 26 units at y = 45, 71 and 97, each 20 units tall, with alpha falling
        // through 0.92, 0.55 and 0.30. The last row ends at 117, inside the frame that ends at
        // 124.
        drawIlSauvegardeEnLigneBloc(sx, this, ivoire, 153f, 45f, 58f, 20f, 4f, 0.92f)
        drawIlSauvegardeEnLigneBloc(sx, this, ivoire, 153f, 71f, 58f, 20f, 4f, 0.55f)
        drawIlSauvegardeEnLigneBloc(sx, this, ivoire, 153f, 97f, 58f, 20f, 4f, 0.30f)
        // Pastille verte + lignes grises dans les rangées.
        drawCircle(c.vert, radius = 3.4f * sx, center = s(161f, 55f))
        // Grey lines sit in the first two rows only, fading like the rows.
        drawIlSauvegardeEnLigneBloc(sx, this, gris, 170f, 53f, 30f, 4f, 2f, 0.55f)
        drawIlSauvegardeEnLigneBloc(sx, this, gris, 170f, 79f, 24f, 4f, 2f, 0.35f)

        // Sceau vert coché.
        drawCircle(c.vert, radius = 15f * sx, center = s(214f, 112f))
        // The same check as in IlSauvegarde, shifted to the seal centred at (214, 112).
        val chk = Path().apply {
            moveTo(207f * sx, 112f * sy)
            lineTo(212f * sx, 117f * sy)
            lineTo(222f * sx, 106f * sy)
        }
        drawPath(chk, color = Color.White, style = Stroke(width = 3.2f * sx, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** Bloc arrondi de [IlSauvegardeEnLigne] ; coordonnées exprimées sur une largeur de référence de 240. */
private fun drawIlSauvegardeEnLigneBloc(
    scale: Float,
    scope: DrawScope,
    color: Color,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    radius: Float,
    alpha: Float = 1f,
) {
    // Does the same as drawIlSauvegardeBloc: every value is multiplied by the width-based scale.
    scope.drawRoundRect(
        color = color,
        topLeft = Offset(x * scale, y * scale),
        size = Size(width * scale, height * scale),
        cornerRadius = CornerRadius(radius * scale),
        alpha = alpha,
    )
}

/**
 * Panneau PARKING (24×24) : pavé rond [couleur] + « P » blanc.
 */
@Composable
fun IcParking(modifier: Modifier = Modifier, couleur: Color) {
    // A filled rounded square 19 units wide with a corner radius of 4, with the letter stroked in
    // white over it at width 2.4.
    Canvas(modifier) {
        pave(couleur, 2.5f, 2.5f, 19f, 19f, 4f)
        lettreP(Color.White, 2.4f)
    }
}

/**
 * Panneau PARKING en contour (24×24) : pavé rond vide + « P », tous deux en [couleur].
 */
@Composable
fun IcParkingContour(modifier: Modifier = Modifier, couleur: Color) {
    // An outlined square with the letter in the same colour, drawn slightly thinner (2.2).
    Canvas(modifier) {
        paveVide(couleur, 1.9f, 2.5f, 2.5f, 19f, 19f, 4f)
        lettreP(couleur, 2.2f)
    }
}

// Hampe verticale puis boucle du « P », à l'échelle de la grille 24×24.
private fun DrawScope.lettreP(couleur: Color, ep: Float) {
    // A stem from y = 17.2 up to 6.8, then a bowl that goes right to x = 13.4, bulges and returns
    // to the stem at y = 12.2.
    trait(couleur, ep, 9.2f, 17.2f, 9.2f, 6.8f)
    chemin(couleur, ep) { f ->
        moveTo(9.2f * f, 6.8f * f); lineTo(13.4f * f, 6.8f * f)
        // Both controls sit at x = 16.2, so the bowl reaches x = 13.4 + 0.75 × 2.8 = 15.5 at its
        // widest point.
        cubicTo(16.2f * f, 6.8f * f, 16.2f * f, 12.2f * f, 13.4f * f, 12.2f * f)
        lineTo(9.2f * f, 12.2f * f)
    }
}

/**
 * Panneau VOITURE (24×24) : caisse en voile de [couleur], habitacle et roues en [couleur],
 * moyeux blancs.
 */
@Composable
fun IcVoiture(modifier: Modifier = Modifier, couleur: Color) {
    // Delegates to voiture with plein = true.
    Canvas(modifier) { voiture(couleur, true) }
}

/**
 * Panneau VOITURE en contour (24×24) : caisse et habitacle au trait, roues pleines.
 */
@Composable
fun IcVoitureContour(modifier: Modifier = Modifier, couleur: Color) {
    // Delegates to voiture with plein = false.
    Canvas(modifier) { voiture(couleur, false) }
}

/**
 * Draws a car body and cabin, either as filled blocks (plein) or as outlines, then two wheels in
 * full colour. White hubs are added only in the filled form.
 */
private fun DrawScope.voiture(couleur: Color, plein: Boolean) {
    // Pixel scale for the wheels. The chemin lambda's own f parameter has the same value.
    val f = size.width / 24f
    if (plein) {
        // The veiled body runs from y = 10 to 18, and the cabin drawn after it overlaps its top by
        // 1.5 units.
        pave(voile(couleur), 3f, 10f, 18f, 8f, 2.6f)
        pave(couleur, 6f, 5.5f, 12f, 6f, 2.4f)
    } else {
        paveVide(couleur, 1.9f, 3f, 10f, 18f, 8f, 2.6f)
        // An open trapezoid from (5, 10) to (19, 10) with its roof from 7.2 to 16.8 at y = 5.8. It
        // sits on the body outline and has no bottom edge.
        chemin(couleur, 1.9f) { f ->
            moveTo(5f * f, 10f * f); lineTo(7.2f * f, 5.8f * f)
            lineTo(16.8f * f, 5.8f * f); lineTo(19f * f, 10f * f)
        }
    }
    // Wheels of radius 2.1 at y = 18.6 reach down to 20.7, below the body's bottom at 18. They are
    // drawn after the body in both forms.
    drawCircle(couleur, 2.1f * f, Offset(7.5f * f, 18.6f * f))
    drawCircle(couleur, 2.1f * f, Offset(16.5f * f, 18.6f * f))
    // The white hubs of radius 0.9 only show against the filled wheels.
    if (plein) {
        drawCircle(Color.White, 0.9f * f, Offset(7.5f * f, 18.6f * f))
        drawCircle(Color.White, 0.9f * f, Offset(16.5f * f, 18.6f * f))
    }
}

/**
 * Panneau TRICYCLE (24×24) : carrosserie en voile de [couleur], châssis au trait et trois roues
 * en [couleur].
 */
@Composable
fun IcTricycle(modifier: Modifier = Modifier, couleur: Color) {
    // A veiled cargo box from x = 9 to 21, a frame of three strokes that ends at the box's left
    // edge, and three filled wheels of radius 2.2 at x = 4.5, 13 and 19.
    Canvas(modifier) {
        val f = size.width / 24f
        pave(voile(couleur), 9f, 8f, 12f, 8f, 1.6f)
        // A ground bar, a fork rising from (5, 16) to (6.5, 9.5), and a bar to x = 9.5 that meets
        // the box at x = 9.
        trait(couleur, 1.9f, 3.5f, 16f, 8.5f, 16f)
        trait(couleur, 1.9f, 5f, 16f, 6.5f, 9.5f)
        trait(couleur, 1.9f, 6.5f, 9.5f, 9.5f, 9.5f)
        drawCircle(couleur, 2.2f * f, Offset(4.5f * f, 18.4f * f))
        drawCircle(couleur, 2.2f * f, Offset(13f * f, 18.4f * f))
        drawCircle(couleur, 2.2f * f, Offset(19f * f, 18.4f * f))
    }
}

/**
 * Icône d'un engin d'après sa clé : « moto » / « tricycle » / « camion » / (le reste = voiture).
 */
@Composable
fun IcEngin(cle: String, modifier: Modifier = Modifier, couleur: Color) {
    // The key is compared as an exact, case-sensitive string. Any other value, including an empty
    // string, falls through to IcVoiture. "moto" and "camion" are passed unchanged to IcCategorie.
    when (cle) {
        "tricycle" -> IcTricycle(modifier, couleur)
        "moto" -> IcCategorie("moto", modifier, couleur)
        "camion" -> IcCategorie("camion", modifier, couleur)
        else -> IcVoiture(modifier, couleur)
    }
}
