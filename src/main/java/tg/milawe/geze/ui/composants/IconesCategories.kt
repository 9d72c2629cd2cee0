/*
 * Draws category icons as stroked vector shapes on a Compose Canvas and wraps one in a round
 * badge. IcCategorie matches a string key to a hand-built drawing on a 24-unit grid and scales
 * every coordinate by the canvas width. Any key it does not match falls through to a tag shape.
 * RondCategorie builds a clipped circular box tinted with the theme's `or` color at 14% alpha. It
 * centres an IcCategorie at half the badge size, drawn in that same color. Nothing is kept between
 * draws; every path is rebuilt from constants each time the canvas draws.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

import tg.milawe.geze.ui.theme.GezeTheme

/** Dessine l'icone de la categorie `cle` sur un Canvas, sur une grille de 24 x 24
 *  mise a l'echelle de la largeur. Les traits sont arrondis ; une cle inconnue
 *  donne l'etiquette. */
@Composable
fun IcCategorie(cle: String, modifier: Modifier = Modifier, couleur: Color) {
    // Une zone de dessin carree ; tout est calcule en proportion de sa taille
    Canvas(modifier) {
        // Only the width is read, and both axes scale by it. On a non-square canvas the drawing
        // stays square, anchored at the top-left corner.
        val w = size.width
        // x and y use the same formula. For example, on a 48 px wide canvas, grid value 12 maps to
        // 12 / 24 * 48 = 24 px.
        fun x(v: Float) = v / 24f * w
        fun y(v: Float) = v / 24f * w
        // The base stroke is 1.9 grid units, which is 3.8 px on a 48 px canvas. Shapes below
        // multiply it by factors from 0.7 to 1.5 to weight inner or outer lines.
        val ep = w / 24f * 1.9f   // epaisseur un peu augmentee pour le contraste
        // Draws a straight segment in grid coordinates with round caps. Its width defaults to the
        // base stroke unless a scaled value is passed.
        fun ligne(x1: Float, y1: Float, x2: Float, y2: Float, e: Float = ep) =
            drawLine(couleur, Offset(x(x1), y(y1)), Offset(x(x2), y(y2)),
                strokeWidth = e, cap = StrokeCap.Round)
        // Keys are matched by exact, case-sensitive string equality, so any other value, including
        // an empty one, takes the else branch.
        when (cle) {
            "maison" -> {
                // The roof is an open polyline running from the left eave up to the apex at (12,
                // 4) and down to the right eave.
                val t = Path().apply { moveTo(x(4f), y(11f)); lineTo(x(12f), y(4f)); lineTo(x(20f), y(11f)) }
                drawPath(t, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The walls are left open at the top and start at y = 10, just under the eaves, so
                // they tuck beneath the roof line.
                val b = Path().apply { moveTo(x(6f), y(10f)); lineTo(x(6f), y(19f)); lineTo(x(18f), y(19f)); lineTo(x(18f), y(10f)) }
                drawPath(b, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            "fer" -> {
                ligne(3.5f, 7.5f, 20.5f, 7.5f); ligne(3.5f, 16.5f, 20.5f, 16.5f)
                // Three thinner vertical bars at x = 8, 12 and 16 extend past both horizontal
                // rails.
                for (cx in listOf(8f, 12f, 16f)) ligne(cx, 5f, cx, 19f, ep * 0.8f)
            }
            "gravier" -> {
                // Each triple gives a circle's centre x, centre y and radius. The radius also goes
                // through x(), so the circles scale with the width.
                for ((cx, cy, r) in listOf(Triple(8f, 8.5f, 3.2f), Triple(16f, 11f, 3.9f), Triple(10f, 16.5f, 3.4f)))
                    drawCircle(couleur, radius = x(r), center = Offset(x(cx), y(cy)), style = Stroke(ep * 0.85f))
            }
            "sable" -> {
                // Two cubic curves rise to a peak at (12, 10) and come back down to y = 17.5.
                // close() then draws the flat base back to the starting point.
                val m = Path().apply { moveTo(x(4f), y(17.5f))
                    cubicTo(x(7.5f), y(17.5f), x(8.5f), y(10f), x(12f), y(10f))
                    cubicTo(x(15.5f), y(10f), x(16.5f), y(17.5f), x(20f), y(17.5f))
                    close() }
                drawPath(m, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // No style is passed here, so these small circles are drawn filled and not
                // stroked.
                for ((cx, cy) in listOf(4.2f to 20.6f, 9f to 21.2f, 15f to 21.2f, 19.8f to 20.6f))
                    drawCircle(couleur, radius = x(0.8f), center = Offset(x(cx), y(cy)))
            }
            "ciment" -> {
                // The outline runs along the flat top from x = 9 to 15, curves out through the
                // shoulders, drops down straight sides to y = 19.5, and closes.
                val p = Path().apply { moveTo(x(9f), y(4.5f)); lineTo(x(15f), y(4.5f)); cubicTo(x(17.5f), y(7f), x(18.5f), y(9.5f), x(18.5f), y(13f)); lineTo(x(18.5f), y(19.5f)); lineTo(x(5.5f), y(19.5f)); lineTo(x(5.5f), y(13f)); cubicTo(x(5.5f), y(9.5f), x(6.5f), y(7f), x(9f), y(4.5f)); close() }
                drawPath(p, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                ligne(8.5f, 14.5f, 15.5f, 14.5f, ep * 0.8f)
            }
            "tontine" -> {
                // The three triangle edges use a thin stroke. They are drawn before the corner
                // discs, so the filled circles cover their ends.
                ligne(12f, 6.5f, 6.5f, 15.5f, ep * 0.7f)
                ligne(12f, 6.5f, 17.5f, 15.5f, ep * 0.7f)
                ligne(6.5f, 15.5f, 17.5f, 15.5f, ep * 0.7f)
                for ((cx, cy) in listOf(12f to 6.5f, 6.5f to 15.5f, 17.5f to 15.5f))
                    drawCircle(couleur, radius = x(2.1f), center = Offset(x(cx), y(cy)))
            }
            "salaire" -> {
                // A closed 16 by 11 unit rectangle forms the body.
                val c = Path().apply { moveTo(x(4f), y(8f)); lineTo(x(20f), y(8f)); lineTo(x(20f), y(19f)); lineTo(x(4f), y(19f)); close() }
                drawPath(c, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The handle is an open path, so it stays unclosed along y = 8, where it meets the
                // body's top edge.
                val handle = Path().apply { moveTo(x(9f), y(8f)); lineTo(x(9f), y(6f)); lineTo(x(15f), y(6f)); lineTo(x(15f), y(8f)) }
                drawPath(handle, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                ligne(4f, 13f, 20f, 13f, ep * 0.8f)
            }
            "engin" -> {
                // A closed trapezoid, wider at the top (4.5 to 17.5) than at the bottom (8 to 14).
                val bras = Path().apply { moveTo(x(4.5f), y(7.5f)); lineTo(x(17.5f), y(7.5f)); lineTo(x(14f), y(14f)); lineTo(x(8f), y(14f)); close() }
                drawPath(bras, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                drawCircle(couleur, radius = x(2.3f), center = Offset(x(8.5f), y(18f)), style = Stroke(ep * 0.9f))
                // Two segments leave the trapezoid's bottom edge: one goes to (20.5, 18), and the
                // other ends at (8.5, 15.7), which is the top of the wheel circle (18 minus 2.3).
                ligne(14f, 14f, 20.5f, 18f, ep * 0.9f); ligne(10.8f, 14f, 8.5f, 15.7f, ep * 0.9f)
            }
            "camion" -> {
                // The cab is a closed rectangle. The open path after it starts on the cab's right
                // edge at x = 13, so that edge is drawn only once.
                val cab = Path().apply { moveTo(x(2.5f), y(6.5f)); lineTo(x(13f), y(6.5f)); lineTo(x(13f), y(16f)); lineTo(x(2.5f), y(16f)); close() }
                drawPath(cab, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                val benne = Path().apply { moveTo(x(13f), y(10f)); lineTo(x(17f), y(10f)); lineTo(x(21f), y(13f)); lineTo(x(21f), y(16f)); lineTo(x(13f), y(16f)) }
                drawPath(benne, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The wheels have radius 2 and sit at y = 18.5, so their tops reach y = 16.5, just
                // under the body's bottom line.
                for (cx in listOf(7f, 17.5f)) drawCircle(couleur, radius = x(2f), center = Offset(x(cx), y(18.5f)), style = Stroke(ep * 0.85f))
            }
            "net" -> {
                // A radius of 8 centred at (12, 12) spans the grid from 4 to 20, the same span as
                // the equator line.
                drawCircle(couleur, radius = x(8f), center = Offset(x(12f), y(12f)), style = Stroke(ep * 0.9f))
                ligne(4f, 12f, 20f, 12f, ep * 0.8f)
                // The two meridians mirror each other about x = 12. Both run from the top pole
                // (12, 4) to the bottom pole (12, 20).
                val m1 = Path().apply { moveTo(x(12f), y(4f)); cubicTo(x(7f), y(7f), x(7f), y(17f), x(12f), y(20f)) }
                drawPath(m1, couleur, style = Stroke(ep * 0.8f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                val m2 = Path().apply { moveTo(x(12f), y(4f)); cubicTo(x(17f), y(7f), x(17f), y(17f), x(12f), y(20f)) }
                drawPath(m2, couleur, style = Stroke(ep * 0.8f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            "bois" -> {
                // Each pass draws a slanted parallelogram. dy shifts the second one down by 6
                // units, so its left edge spans 14 to 18 and its right edge spans 11.5 to 15.5.
                for (dy in listOf(0f, 6f)) {
                    val r = Path().apply { moveTo(x(3.5f), y(8f + dy)); lineTo(x(20.5f), y(5.5f + dy)); lineTo(x(20.5f), y(9.5f + dy)); lineTo(x(3.5f), y(12f + dy)); close() }
                    drawPath(r, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                }
            }
            "food" -> { // couverts (fourchette + cuillere)
                ligne(8f, 8f, 8f, 20f)
                // The three tines share the handle's top at y = 8.5 and are joined by the crossbar
                // below.
                for (cx in listOf(6.5f, 8f, 9.5f)) ligne(cx, 4f, cx, 8.5f, ep * 0.8f)
                ligne(6.5f, 8.5f, 9.5f, 8.5f, ep * 0.8f)
                ligne(15.5f, 4f, 15.5f, 20f)
                // The bowl curve bulges to x = 18.6 and returns to the spoon handle at y = 11.5.
                val lc = Path().apply { moveTo(x(15.5f), y(4f)); cubicTo(x(18.6f), y(5.5f), x(18.6f), y(10f), x(15.5f), y(11.5f)) }
                drawPath(lc, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            "fuel" -> { // jerrican
                // The body is open at the bottom. The base line drawn next extends 1.5 units past
                // each side.
                val j = Path().apply { moveTo(x(5f), y(20f)); lineTo(x(5f), y(6f)); cubicTo(x(5f), y(5f), x(5.5f), y(4.5f), x(6.5f), y(4.5f)); lineTo(x(10.5f), y(4.5f)); cubicTo(x(11.5f), y(4.5f), x(12f), y(5f), x(12f), y(6f)); lineTo(x(12f), y(20f)) }
                drawPath(j, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                ligne(3.5f, 20f, 13.5f, 20f)
                ligne(7f, 9f, 10f, 9f, ep * 0.85f)
                // The spout leaves the right side at y = 11, drops to y = 16, bends round through
                // a curve, and rises again to y = 12.
                val b = Path().apply { moveTo(x(12f), y(11f)); lineTo(x(15f), y(11f)); lineTo(x(15f), y(16f)); cubicTo(x(15f), y(17.3f), x(16.6f), y(17.3f), x(16.6f), y(16f)); lineTo(x(16.6f), y(12f)) }
                drawPath(b, couleur, style = Stroke(ep * 0.9f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            "moto" -> {
                drawCircle(couleur, radius = x(3f), center = Offset(x(6.5f), y(16f)), style = Stroke(ep * 0.9f))
                drawCircle(couleur, radius = x(3f), center = Offset(x(17.5f), y(16f)), style = Stroke(ep * 0.9f))
                // The frame links the two wheel centres through two raised points at y = 11.
                val cadre = Path().apply { moveTo(x(6.5f), y(16f)); lineTo(x(10f), y(11f)); lineTo(x(15f), y(11f)); lineTo(x(17.5f), y(16f)) }
                drawPath(cadre, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The first segment is the fork rising from the frame. The second is the handlebar
                // crossing its top end at y = 8.
                ligne(10f, 11f, 8.5f, 8f); ligne(7f, 8f, 10.5f, 8f)
            }
            "ecole" -> {
                // The cap is a closed diamond with corners at the four midpoints of its 18 by 8
                // unit box.
                val chapeau = Path().apply { moveTo(x(12f), y(5f)); lineTo(x(21f), y(9f)); lineTo(x(12f), y(13f)); lineTo(x(3f), y(9f)); close() }
                drawPath(chapeau, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                val toge = Path().apply { moveTo(x(7f), y(10.5f)); lineTo(x(7f), y(15f)); cubicTo(x(9.5f), y(17f), x(14.5f), y(17f), x(17f), y(15f)); lineTo(x(17f), y(10.5f)) }
                drawPath(toge, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The tassel hangs from the cap's right side and ends in a filled dot just below
                // the line's end.
                ligne(20f, 9.4f, 20f, 14f, ep * 0.8f)
                drawCircle(couleur, radius = x(0.9f), center = Offset(x(20f), y(14.7f)))
            }
            "ouvrier" -> { // casque de chantier
                // The dome curve's control points sit at y = 3.8, which pulls it into an arch
                // above the brim line at y = 8.
                val dome = Path().apply { moveTo(x(7f), y(8f)); cubicTo(x(7f), y(3.8f), x(17f), y(3.8f), x(17f), y(8f)) }
                drawPath(dome, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                ligne(4.8f, 8f, 19.2f, 8f)
                // The head circle sits under the helmet, and the shoulder curve below closes off
                // the figure.
                drawCircle(couleur, radius = x(2.2f), center = Offset(x(12f), y(12.2f)), style = Stroke(ep * 0.9f))
                val vis = Path().apply { moveTo(x(5.5f), y(20.5f)); cubicTo(x(5.5f), y(15f), x(18.5f), y(15f), x(18.5f), y(20.5f)) }
                drawPath(vis, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            "sante" -> { // croix
                // Both bars are 1.5 times the base stroke, thicker than any other shape, so the
                // cross reads as solid.
                drawLine(couleur, Offset(x(12f), y(6.5f)), Offset(x(12f), y(17.5f)), strokeWidth = ep * 1.5f, cap = StrokeCap.Round)
                drawLine(couleur, Offset(x(6.5f), y(12f)), Offset(x(17.5f), y(12f)), strokeWidth = ep * 1.5f, cap = StrokeCap.Round)
            }
            "phone" -> {
                // The phone case is a tall closed rectangle, 8 units wide and 17 units high.
                val boitier = Path().apply { moveTo(x(8f), y(3.5f)); lineTo(x(16f), y(3.5f)); lineTo(x(16f), y(20.5f)); lineTo(x(8f), y(20.5f)); close() }
                drawPath(boitier, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                ligne(10.5f, 18f, 13.5f, 18f, ep * 0.9f)
            }
            "vente" -> { // pile de pieces
                // The top coin is a 14 by 4.2 unit oval. Its Size also goes through x() and y(),
                // which both scale by the width.
                drawOval(couleur, topLeft = Offset(x(5f), y(5f)), size = Size(x(14f), y(4.2f)),
                    style = Stroke(ep * 0.9f, cap = StrokeCap.Round))
                // The sides start at y = 7.1, the vertical middle of the oval (5 + 4.2 / 2), and
                // run down to y = 12.
                ligne(5f, 7.1f, 5f, 12f, ep * 0.9f)
                ligne(19f, 7.1f, 19f, 12f, ep * 0.9f)
                // Each lower coin rim is a downward cubic curve between the two side lines, one at
                // y = 9.6 and the other at y = 12.
                val p1 = Path().apply { moveTo(x(5f), y(9.6f)); cubicTo(x(5f), y(11.9f), x(19f), y(11.9f), x(19f), y(9.6f)) }
                drawPath(p1, couleur, style = Stroke(ep * 0.9f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                val p2 = Path().apply { moveTo(x(5f), y(12f)); cubicTo(x(5f), y(14.3f), x(19f), y(14.3f), x(19f), y(12f)) }
                drawPath(p2, couleur, style = Stroke(ep * 0.9f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            "cadeau" -> { // boite cadeau
                // The lid is a closed band 3.5 units high. The body below it is left open at the
                // top, so it does not double the lid's bottom edge.
                val boite = Path().apply { moveTo(x(4.5f), y(8.5f)); lineTo(x(19.5f), y(8.5f)); lineTo(x(19.5f), y(12f)); lineTo(x(4.5f), y(12f)); close() }
                drawPath(boite, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                val corps = Path().apply { moveTo(x(6f), y(12f)); lineTo(x(6f), y(20f)); lineTo(x(18f), y(20f)); lineTo(x(18f), y(12f)) }
                drawPath(corps, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The ribbon runs from the lid's top to the body's bottom.
                ligne(12f, 8.5f, 12f, 20f)
                // petit noeud
                val g = Path().apply { moveTo(x(12f), y(8.5f)); cubicTo(x(9f), y(5f), x(6.5f), y(6.5f), x(8.5f), y(8.5f)) }
                drawPath(g, couleur, style = Stroke(ep * 0.9f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // This bow mirrors the left one about x = 12.
                val d = Path().apply { moveTo(x(12f), y(8.5f)); cubicTo(x(15f), y(5f), x(17.5f), y(6.5f), x(15.5f), y(8.5f)) }
                drawPath(d, couleur, style = Stroke(ep * 0.9f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            else -> { // etiquette par defaut
                // The tag is a closed five-point outline. The filled circle drawn next marks its
                // hole near the squared corner.
                val etiquette = Path().apply { moveTo(x(12.5f), y(4f)); lineTo(x(20f), y(4f)); lineTo(x(20f), y(11.5f)); lineTo(x(11f), y(20.5f)); lineTo(x(3.5f), y(13f)); close() }
                drawPath(etiquette, couleur, style = Stroke(ep, cap = StrokeCap.Round, join = StrokeJoin.Round))
                drawCircle(couleur, radius = x(1.1f), center = Offset(x(16.5f), y(7.5f)))
            }
        }
    }
}

/** Médaillon rond d'une catégorie : son icône dorée sur un disque doré pâle. */
@Composable
fun RondCategorie(cle: String, taille: Dp, modifier: Modifier = Modifier) {
    // Theme colors are read during composition, so the badge and icon follow the current
    // GezeTheme.
    val c = GezeTheme.couleurs
    Box(
        modifier.size(taille).clip(CircleShape).background(c.or.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) { IcCategorie(cle, Modifier.size(taille * .5f), c.or) }
}
