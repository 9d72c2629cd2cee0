package tg.milawe.geze.ui.composants

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Jeu d’icônes de la maquette (dessinées au trait, style stroke) + la marque Remplissez.
 */

/** Marque : l’app « Geze » remplissée — écriture italique serrée + point accent. */
@Composable
fun Marque(
    modifier: Modifier = Modifier,
    taille: TextUnit = 32.sp,
    couleurLettres: Color = Color(0xFF3B2E7A), // mauve-navy, le violet du « Geze »
    couleurPoint: Color = RemplissezColors.Rose
) {
    val detente = LocalDensity.current
    // The tracking scales with the size, so the spacing stays proportional. At 32 sp it is -0.576
    // sp.
    val pas = (-0.018f * taille.value).sp // tracking négatif serré
    val marge = with(detente) { (0.16f * taille.value).toDp() } // coupe l’espace avant le point
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = "Geze",
            color = couleurLettres,
            fontSize = taille,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = pas
        )
        // The offset moves only the drawn dot, not its layout slot, so the Row still reserves the
        // full dot width after the pulled-back dot. At 32 sp the dot is 5.12 dp across.
        Box(
            Modifier
                .size((taille.value * 0.16f).dp)
                .offset(x = -marge) // avance le point sous la queue du « Z » (italique, serré)
                .clip(CircleShape)
                .background(couleurPoint)
        )
    }
}

/** Encre d’un trait local. */
private fun DrawScope.trait(
    couleur: Color, ep: Float, x1: Float, y1: Float, x2: Float, y2: Float
) = drawLine(couleur, Offset(x1, y1), Offset(x2, y2), strokeWidth = ep, cap = StrokeCap.Round)

/** Construit et trace un chemin (échelle = dimension/24) puis le contourne. */
private fun DrawScope.chemin(couleur: Color, ep: Float, bloc: (Path, Float) -> Unit) {
    // Only the width sets the 24-unit grid, so a canvas taller than it is wide gets no vertical
    // stretch. At 48 px wide, s is 2 and a 1.9 stroke becomes 3.8 px.
    val s = size.width / 24f
    val p = Path().apply { bloc(this, s) }
    drawPath(p, couleur, style = Stroke(width = ep * s, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

@Composable
fun IcListe(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    trait(couleur, 2.2f, 5f, 7f, 19f, 7f)
    trait(couleur, 2.2f, 5f, 12f, 19f, 12f)
    trait(couleur, 2.2f, 5f, 17f, 19f, 17f)
}

@Composable
fun IcGrille(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f; val ep = 1.8f * s
    // Each cell is 6.5 units, and the second row and column start at 13, so cells are 2 units
    // apart. The whole grid spans 4.5 to 19.5, centred on 12.
    listOf(4.5f to 4.5f, 13f to 4.5f, 4.5f to 13f, 13f to 13f).forEach { (x, y) ->
        drawRoundRect(couleur, Offset(x * s, y * s), Size(6.5f * s, 6.5f * s), CornerRadius(1.4f * s), style = Stroke(ep))
    }
}

@Composable
fun IcInfo(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    drawCircle(couleur, 8.5f * s, Offset(12f * s, 12f * s), style = Stroke(2f * s))
    trait(couleur, 2f, 12f, 11f, 12f, 16f)
    drawCircle(couleur, 1.15f * s, Offset(12f * s, 8f * s))
}

@Composable
fun IcLune(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f
    val plein = Path().apply { addOval(Rect(4f * s, 3.5f * s, 20f * s, 19.5f * s)) }
    // This oval runs past the 24 grid on the right. That is harmless because Difference keeps only
    // the parts of the full disc that it does not cover, which leaves a crescent opening up and to
    // the right.
    val creux = Path().apply { addOval(Rect(9.5f * s, 1.5f * s, 25.5f * s, 17.5f * s)) }
    // The moon is filled rather than stroked, since drawPath defaults to Fill.
    drawPath(Path().apply { op(plein, creux, PathOperation.Difference) }, couleur)
}

@Composable
fun IcSoleil(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    val s = size.width / 24f; val c = 12f * s
    drawCircle(couleur, 3.8f * s, Offset(c, c))
    trait(couleur, 1.9f, 12f, 2.5f, 12f, 5f); trait(couleur, 1.9f, 12f, 19f, 12f, 21.5f)
    trait(couleur, 1.9f, 2.5f, 12f, 5f, 12f); trait(couleur, 1.9f, 19f, 12f, 21.5f, 12f)
    // The diagonal rays use equal x and y steps, so they sit at 45°.
    trait(couleur, 1.9f, 5.3f, 5.3f, 7f, 7f); trait(couleur, 1.9f, 17f, 17f, 18.7f, 18.7f)
    trait(couleur, 1.9f, 18.7f, 5.3f, 17f, 7f); trait(couleur, 1.9f, 7f, 17f, 5.3f, 18.7f)
}

@Composable
fun IcCamera(modifier: Modifier = Modifier, couleur: Color) = Canvas(modifier) {
    chemin(couleur, 1.9f) { p, s ->
        p.moveTo(3.5f * s, 8.5f * s); p.lineTo(7.5f * s, 8.5f * s); p.lineTo(9.2f * s, 6f * s)
        p.lineTo(14.8f * s, 6f * s); p.lineTo(16.5f * s, 8.5f * s); p.lineTo(20.5f * s, 8.5f * s)
        p.lineTo(20.5f * s, 19f * s); p.lineTo(3.5f * s, 19f * s); p.close()
    }
    // The lens circle, at y 13.2 with radius 3.4, stays inside the body, which runs from y 8.5 to
    // 19.
    drawCircle(couleur, 3.4f * size.width / 24f, Offset(12f * size.width / 24f, 13.2f * size.width / 24f), style = Stroke(1.9f * size.width / 24f))
}
