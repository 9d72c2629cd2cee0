package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

/** Illustration Geze web, version grande. */
@Composable
fun IlGezeWebGrande(modifier: Modifier = Modifier) {
    val p = paletteIllustration()
    Canvas(modifier = modifier) {
        // Coordonnées exprimées sur une largeur de référence de 240.
        val echelle = size.width / 240f

        // Takes reference units and scales them all, including the corner radius. At width 480,
        // echelle is 2, so x = 20 lands at 40 px.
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

        // Shapes are painted in call order. The shadow and the round dots come first so every
        // block covers them.
        drawOval(p.ombre, Offset(36f * echelle, 135f * echelle), Size(168f * echelle, 16f * echelle), alpha = p.ombreAlpha)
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
        bloc(p.nuit, 82f, 50f, 26f, 5f, 2.5f, 0.25f)
        bloc(Color.White, 70f, 76f, 34f, 22f, 5f, 0.62f)
        bloc(p.vert, 76f, 81f, 13f, 4f, 2f, 0.62f)
        bloc(p.nuit, 76f, 88f, 20f, 4f, 2f, 0.16f)

        // Trait doré en pointillé.
        val memoire = Path().apply {
            moveTo(64f * echelle, 70f * echelle)
            cubicTo(78f * echelle, 60f * echelle, 94f * echelle, 56f * echelle, 108f * echelle, 58f * echelle)
        }
        // The dash intervals (1 on, 6 off) scale with echelle. The round cap turns each 1-unit
        // dash into a dot.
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
        bloc(p.or, 182f, 64f, 6f, 9f, 2f)
        bloc(p.or, 192f, 60f, 6f, 13f, 2f, 0.55f)
        bloc(p.or, 202f, 67f, 6f, 6f, 2f, 0.35f)

        // Socle trapézoïdal.
        val cartouche = Path().apply {
            moveTo(156f * echelle, 106f * echelle)
            lineTo(190f * echelle, 106f * echelle)
            lineTo(195f * echelle, 122f * echelle)
            lineTo(151f * echelle, 122f * echelle)
            close()
        }
        drawPath(cartouche, p.nuitFonce)
        // This starts at 121, one unit above the trapezoid's bottom edge at 122, so the two
        // overlap.
        bloc(p.nuit, 142f, 121f, 62f, 7f, 3.5f)
    }
}

@Composable
fun IcGoogleG(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val bleu = Color(0xFF4285F4)
        val vert = Color(0xFF34A853)
        val jaune = Color(0xFFFBBC05)
        val rouge = Color(0xFFEA4335)
        // The icon is laid out on a square 48-unit grid scaled by the shorter side, so a
        // non-square canvas stays undistorted. The ring frame is 32 units offset by 8, centring it
        // (8 + 32 + 8 = 48).
        val echelle = size.minDimension / 48f
        val cadre = Size(32f * echelle, 32f * echelle)
        val origine = Offset(8f * echelle, 8f * echelle)
        val epaisseur = 11f * echelle
        // Angles are in degrees from 3 o'clock, clockwise. Red covers -125 to -46, where blue
        // begins. Yellow covers -180 to -125, ending where red starts.
        drawArc(rouge, -125f, 79f, false, origine, cadre, style = Stroke(epaisseur))
        drawArc(jaune, -180f, 55f, false, origine, cadre, style = Stroke(epaisseur))
        drawArc(vert, 50f, 75f, false, origine, cadre, style = Stroke(epaisseur))
        // Blue is drawn last, so it sits over the arcs it meets.
        drawArc(bleu, -46f, 96f, false, origine, cadre, style = Stroke(epaisseur))
        // The bar spans y 20.5 to 27.5, centred on the midline 24, and runs from the centre to x
        // 39.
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
        // Three rows and columns spaced 6 units apart. The 4.5-wide keys leave 1.5-unit gaps.
        for (ligne in listOf(20f, 26f, 32f)) {
            for (colonne in listOf(15.5f, 21.5f, 27.5f)) {
                bloc48(touches, colonne, ligne, 4.5f, 4f, 1f)
            }
        }
        // The bar ends at 32 (27.5 + 4.5), matching the right edge of the last key column.
        bloc48(operation, 15.5f, 38f, 16.5f, 4f, 1f)
    }
}
