package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform

/**
 * Ombre de sol commune et deux ronds de couleur (vert et or), partagés par les
 * trois illustrations.
 */
private fun DrawScope.drawGroundShadow(scale: Float, p: PaletteIllustration) {
    // The oval runs from y 140 to 155 on the grid, the lowest point of all three illustrations.
    drawOval(
        color = p.ombre,
        topLeft = Offset(40f, 140f) * scale,
        size = Size(160f, 15f) * scale,
        alpha = p.ombreAlpha,
    )
    drawCircle(p.vert, 15f * scale, Offset(208f, 32f) * scale, alpha = p.rondAlpha)
    drawCircle(p.or, 19f * scale, Offset(26f, 112f) * scale, alpha = p.rondAlpha)
}

/**
 * Rectangle arrondi dont la position, la taille et le rayon sont donnés sur une
 * grille de 240 de large, puis mis à l'échelle par [scale].
 */
private fun DrawScope.bloc(
    color: Color,
    x: Float,
    y: Float,
    w: Float,
    h: Float,
    r: Float,
    scale: Float,
    alpha: Float = 1f,
) {
    drawRoundRect(
        color = color,
        topLeft = Offset(x, y) * scale,
        size = Size(w, h) * scale,
        cornerRadius = CornerRadius(r * scale),
        alpha = alpha,
    )
}

/**
 * Illustration d'entrée « noter », dessinée sur une grille de 240 de large.
 */
@Composable
fun IlNoter(modifier: Modifier = Modifier) {
    // The palette is read here because the draw block below is a DrawScope lambda, not a
    // composable context.
    val p = paletteIllustration()
    Canvas(modifier) {
        // Every shape sits on a 240-wide grid and is multiplied by s. On a 360 px wide canvas, s =
        // 1.5 and x = 196 lands at 294 px. Height does not enter the scale, so the drawing, which
        // reaches y = 155 on the grid, needs a height of about 155/240 of the width to fit.
        val s = size.width / 240f
        drawGroundShadow(s, p)

        // Le carnet, ombré à droite
        bloc(p.nuit, 82f, 22f, 76f, 116f, 14f, s)
        // This is drawn after the notebook body, so its 10% dark tint covers only units 124 to
        // 158, the notebook's right edge (82 + 76 = 158).
        bloc(p.nuitFonce, 124f, 22f, 34f, 116f, 14f, s, alpha = 0.1f)
        bloc(p.ivoire, 89f, 30f, 62f, 92f, 5f, s)

        // Une ligne de titre dorée
        bloc(p.or, 98f, 40f, 30f, 7f, 3.5f, s)
        // Lignes d'écriture, grises et colorées en alternance
        val gris = p.gris
        bloc(gris, 98f, 56f, 44f, 4.5f, 2.2f, s, alpha = 0.45f)
        bloc(p.vert, 98f, 68f, 20f, 4.5f, 2.2f, s, alpha = 0.8f)
        bloc(gris, 98f, 80f, 38f, 4.5f, 2.2f, s, alpha = 0.45f)
        bloc(p.terre, 98f, 92f, 16f, 4.5f, 2.2f, s, alpha = 0.8f)
        bloc(gris, 98f, 104f, 30f, 4.5f, 2.2f, s, alpha = 0.3f)

        // Étiquette verte inclinée autour de son centre
        val crayonCentre = Offset(46f, 52f) * s
        withTransform({
            // The pivot is already in pixels, so the label tilts 14° counterclockwise around its
            // own centre at any scale. Only the two shapes inside this block are rotated.
            rotate(-14f, pivot = crayonCentre)
        }) {
            bloc(p.vert, 20f, 38f, 52f, 30f, 4f, s, alpha = 0.9f)
            drawCircle(p.ivoire, 6f * s, Offset(46f, 53f) * s, alpha = 0.85f)
        }

        // Trait courbe vert
        val req = Path().apply {
            moveTo(58f * s, 78f * s)
            cubicTo(64f * s, 92f * s, 70f * s, 98f * s, 78f * s, 102f * s)
        }
        drawPath(req, p.vert, style = Stroke(width = 3.4f * s, cap = StrokeCap.Round))
        // Pointe de flèche au bout du trait
        val herbe = Path().apply {
            moveTo(70f * s, 100f * s)
            lineTo(79f * s, 103f * s)
            lineTo(73f * s, 110f * s)
        }
        drawPath(herbe, p.vert)

        // Rond terre à droite, relié par un trait courbe
        val bouchon = p.terre
        drawCircle(bouchon, 17f * s, Offset(196f, 54f) * s, alpha = 0.9f)
        drawCircle(p.ivoire, 8f * s, Offset(196f, 54f) * s, alpha = 0.35f)
        val vapeur = Path().apply {
            moveTo(166f * s, 96f * s)
            cubicTo(176f * s, 90f * s, 182f * s, 84f * s, 186f * s, 76f * s)
        }
        drawPath(vapeur, bouchon, style = Stroke(width = 3.4f * s, cap = StrokeCap.Round))
        // Pointe de flèche au bout du trait
        val herbe2 = Path().apply {
            moveTo(180f * s, 78f * s)
            lineTo(188f * s, 72f * s)
            lineTo(190f * s, 82f * s)
        }
        drawPath(herbe2, bouchon)
    }
}

/**
 * Illustration d'entrée « vendre », dessinée sur une grille de 240 de large.
 */
@Composable
fun IlVendre(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        drawGroundShadow(s, p)

        // Bandeau sombre au-dessus des carreaux
        bloc(p.nuit, 34f, 30f, 92f, 11f, 4f, s)
        // Les carreaux, en alternance terre et ivoire
        for (i in 0..3) {
            val couleur = if (i % 2 == 0) p.terre else p.ivoire
            // The four tiles sit at x 36, 58, 80 and 102. Each is 22 wide, so together they fill
            // 36 to 124 under the band that runs from 34 to 126.
            bloc(couleur, 36f + i * 22f, 41f, 22f, 12f, 2f, s)
        }
        // Panneau d'ivoire avec un léger ombrage à droite
        bloc(p.ivoire, 40f, 53f, 80f, 63f, 5f, s)
        bloc(p.nuitFonce, 104f, 53f, 16f, 63f, 5f, s, alpha = 0.05f)
        // Le socle
        bloc(p.nuit, 34f, 116f, 92f, 10f, 3f, s)

        // Fiche dans le panneau : ligne dorée puis deux lignes grises
        bloc(p.ivoire, 54f, 66f, 36f, 44f, 3f, s)
        // This is the same rectangle as the card, redrawn in grey at 10% to dim the ivory.
        bloc(p.gris, 54f, 66f, 36f, 44f, 3f, s, alpha = 0.1f)
        bloc(p.or, 61f, 73f, 20f, 5f, 2.5f, s)
        bloc(p.gris, 61f, 85f, 16f, 3.5f, 1.8f, s, alpha = 0.5f)
        bloc(p.gris, 61f, 94f, 13f, 3.5f, 1.8f, s, alpha = 0.5f)

        // À droite : poteau, panneau à carreaux et véhicule doré sur deux roues
        bloc(p.nuit, 140f, 116f, 26f, 10f, 3f, s)
        bloc(p.nuit, 146f, 74f, 12f, 42f, 3f, s)
        bloc(p.ivoire, 146f, 74f, 5f, 42f, 3f, s, alpha = 0.1f)
        bloc(p.ivoire, 158f, 79f, 56f, 9f, 3f, s)
        // The squares sit at 166, 184 and 202. They are 9 wide with 9-unit gaps, and a radius of 0
        // keeps their corners square.
        for (j in 0..2) bloc(p.terre, 166f + j * 18f, 79f, 9f, 9f, 0f, s)
        bloc(p.or, 160f, 100f, 52f, 17f, 6f, s)
        bloc(p.or, 170f, 91f, 28f, 11f, 4f, s)
        bloc(p.nuitFonce, 196f, 100f, 16f, 17f, 6f, s, alpha = 0.1f)
        // The wheel centres are at y 118, just below the body's bottom edge at 117.
        drawCircle(p.nuit, 5.5f * s, Offset(172f * s, 118f * s))
        drawCircle(p.nuit, 5.5f * s, Offset(201f * s, 118f * s))
    }
}

/**
 * Illustration d'entrée « garder », dessinée sur une grille de 240 de large.
 */
@Composable
fun IlGarder(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier) {
        val s = size.width / 240f
        drawGroundShadow(s, p)

        // Deux halos dorés très pâles
        drawCircle(p.or, 66f * s, Offset(120f * s, 76f * s), alpha = 0.07f)
        // Inside radius 50 the two halos overlap, so the centre gets both 7% layers and looks
        // darker than the outer ring.
        drawCircle(p.or, 50f * s, Offset(120f * s, 76f * s), alpha = 0.07f)

        // Le corps, ombré à droite, et sa page d'ivoire
        bloc(p.nuit, 84f, 18f, 72f, 116f, 14f, s)
        bloc(p.nuitFonce, 124f, 18f, 32f, 116f, 14f, s, alpha = 0.1f)
        bloc(p.ivoire, 91f, 26f, 58f, 92f, 5f, s)
        // Tige verticale dorée
        bloc(p.or, 118f, 42f, 5f, 34f, 2.5f, s)

        // Trois barres dorées de plus en plus courtes, puis deux lignes grises
        bloc(p.or, 109f, 48f, 23f, 4f, 2f, s)
        bloc(p.or, 112f, 58f, 18f, 4f, 2f, s)
        bloc(p.or, 114f, 68f, 13f, 4f, 2f, s)
        bloc(p.gris, 102f, 88f, 36f, 4.5f, 2.2f, s, alpha = 0.4f)
        bloc(p.gris, 108f, 98f, 24f, 4.5f, 2.2f, s, alpha = 0.25f)

        // Le socle au sol
        bloc(p.nuit, 72f, 134f, 96f, 8f, 4f, s, alpha = 0.85f)
    }
}
