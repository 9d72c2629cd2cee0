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
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/** Sauvegarde en local : document bleu nuit relié par un pointillé or à un bloc ivoire
 *  (barres or, lignes grises), sceau vert coché + halos. */
@Composable
fun IlSauvegarde(modifier: Modifier = Modifier) {
    val c = paletteIllustration()
    Canvas(modifier = modifier) {
        val nuit = c.nuit
        val nuitFonce = c.nuitFonce
        val ivoire = c.ivoire
        val gris = c.gris
        val or = c.or
        val vert = c.vert
        // The scale comes from the width alone and sy reuses it, so proportions hold; height is
        // never read, and the lowest shape (shadow, 136 + 15 = 151) needs a canvas at least
        // 151/240 of its width tall or it is clipped.
        val sx = size.width / 240f
        val sy = sx
        fun s(x: Float, y: Float) = Offset(x * sx, y * sy)

        // Ombre portée au sol.
        drawOval(c.ombre, topLeft = s(40f, 136f), size = Size(160f * sx, 15f * sy), alpha = c.ombreAlpha)
        // Halos vert et or.
        drawCircle(vert, radius = 14f * sx, center = s(206f, 34f), alpha = 0.15f)
        // Halos are drawn first so the shapes painted afterwards cover them where they overlap.
        drawCircle(or, radius = 18f * sx, center = s(28f, 108f), alpha = 0.15f)

        // Document bleu nuit avec sa feuille ivoire, sa ligne or et ses lignes grises.
        drawIlSauvegardeBloc(sx, this, nuit, 22f, 40f, 52f, 84f, 11f)
        drawIlSauvegardeBloc(sx, this, ivoire, 28f, 47f, 40f, 63f, 4f)
        drawIlSauvegardeBloc(sx, this, or, 34f, 55f, 19f, 5f, 2.5f)
        drawIlSauvegardeBloc(sx, this, gris, 34f, 66f, 28f, 4f, 2f)
        drawIlSauvegardeBloc(sx, this, gris, 34f, 74f, 23f, 4f, 2f)
        drawIlSauvegardeBloc(sx, this, gris, 34f, 82f, 26f, 4f, 2f)

        // Liaison pointillée vers le bloc de sauvegarde.
        val lien = Path().apply {
            // Starts 6 units past the document's right edge (22 + 52 = 74) and ends 10 units
            // before the front block at 136.
            moveTo(80f * sx, 78f * sy)
            cubicTo(96f * sx, 66f * sy, 112f * sx, 60f * sy, 126f * sx, 60f * sy)
        }
        // Each 1-unit dash gets round caps of half the 2.6 width on both ends, so it shows as a
        // dot about 3.6 units wide with about 3.4 units of gap; scaling the intervals by sx keeps
        // that rhythm at any size.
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
        // Drawn after the faded block so it hides their overlap.
        drawIlSauvegardeBloc(sx, this, ivoire, 136f, 38f, 68f, 86f, 8f)
        // Same rectangle as the line above at 5% alpha, tinting the ivory; it must come after it.
        drawIlSauvegardeBloc(sx, this, nuitFonce, 136f, 38f, 68f, 86f, 8f, 0.05f)
        drawIlSauvegardeBloc(sx, this, or, 168f, 52f, 4f, 26f, 2f)
        drawIlSauvegardeBloc(sx, this, or, 161f, 57f, 18f, 3f, 1.5f)
        drawIlSauvegardeBloc(sx, this, or, 163f, 65f, 14f, 3f, 1.5f)
        drawIlSauvegardeBloc(sx, this, or, 165f, 73f, 10f, 3f, 1.5f)
        drawIlSauvegardeBloc(sx, this, gris, 148f, 90f, 44f, 4f, 2f, 0.55f)
        drawIlSauvegardeBloc(sx, this, gris, 148f, 99f, 32f, 4f, 2f, 0.35f)

        // Sceau vert coché.
        drawCircle(vert, radius = 15f * sx, center = s(204f, 110f))
        val chk = Path().apply {
            // Check points are offsets from the seal centre (204, 110): start at (-7, 0), elbow at
            // (-2, +5), end at (+8, -6), all inside the 15 radius.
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
    // One scale serves both axes, matching sy = sx in the caller.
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
    val c = paletteIllustration()
    Canvas(modifier = modifier) {
        val nuit = c.nuit
        val nuitFonce = c.nuitFonce
        val ivoire = c.ivoire
        val gris = c.gris
        val or = c.or
        val vert = c.vert
        // Same width-only scale as IlSauvegarde; the lowest shape is again the shadow, ending at
        // 151 of 240.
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
            // Starts 6 units past the document's right edge (20 + 52 = 72) and ends 8 units before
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
        // Same rectangle as the frame at 30% alpha, darkening it; it must come after the frame.
        drawIlSauvegardeEnLigneBloc(sx, this, nuitFonce, 146f, 36f, 72f, 88f, 9f, 0.30f)
        // Rows step 26 units (20 high plus a 6-unit gap): 45, 71, 97.
        drawIlSauvegardeEnLigneBloc(sx, this, ivoire, 153f, 45f, 58f, 20f, 4f, 0.92f)
        drawIlSauvegardeEnLigneBloc(sx, this, ivoire, 153f, 71f, 58f, 20f, 4f, 0.55f)
        drawIlSauvegardeEnLigneBloc(sx, this, ivoire, 153f, 97f, 58f, 20f, 4f, 0.30f)
        // Pastille verte + lignes grises dans les rangées.
        drawCircle(c.vert, radius = 3.4f * sx, center = s(161f, 55f))
        drawIlSauvegardeEnLigneBloc(sx, this, gris, 170f, 53f, 30f, 4f, 2f, 0.55f)
        drawIlSauvegardeEnLigneBloc(sx, this, gris, 170f, 79f, 24f, 4f, 2f, 0.35f)

        // Sceau vert coché.
        drawCircle(c.vert, radius = 15f * sx, center = s(214f, 112f))
        val chk = Path().apply {
            // Same offsets around the seal centre (214, 112).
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
    scope.drawRoundRect(
        color = color,
        topLeft = Offset(x * scale, y * scale),
        size = Size(width * scale, height * scale),
        cornerRadius = CornerRadius(radius * scale),
        alpha = alpha,
    )
}
