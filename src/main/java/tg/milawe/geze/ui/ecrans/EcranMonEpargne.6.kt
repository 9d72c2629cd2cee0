package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.teintesEpargne
import tg.milawe.geze.ui.theme.GezeTheme

/** Bouton « + Un objectif » en bord pointillé — au moins 48 dp de hauteur. */
@Composable
private fun AjouterObjectif(surClic: () -> Unit, modifier: Modifier = Modifier) {
    // Dark mode uses the theme line colour. Light mode uses a fixed beige.
    val c = GezeTheme.couleurs
    val t = teintesEpargne()
    // The clip comes before the border, so the border is drawn inside the same 16 dp rounded
    // shape. Its radius should match the clip.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(16.dp))
            .bordPointille(if (c.sombre) c.ligne else Color(0xFFD9CFB6), 16.dp)
            .clicNomme("Un objectif", onClick = { surClic() }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcPlus(Modifier.size(20.dp), t.orTexte)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Un objectif",
            color = t.orTexte,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/** Contour pointillé (« dash 6 / gap 4 »). */
fun Modifier.bordPointille(couleur: Color, rayon: Dp): Modifier =
    drawBehind {
        val epaisseur = 1.5.dp.toPx()
        // A stroke is centred on its path, so the rectangle is inset by half the thickness and
        // shrunk by the full thickness to keep the whole line inside the bounds and the clip. At
        // density 2, epaisseur is 3 px, topLeft is (1.5, 1.5) and each side shrinks by 3 px.
        drawRoundRect(
            color = couleur,
            topLeft = Offset(epaisseur / 2f, epaisseur / 2f),
            size = Size(size.width - epaisseur, size.height - epaisseur),
            cornerRadius = CornerRadius(rayon.toPx()),
            style = Stroke(
                width = epaisseur,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(6.dp.toPx(), 4.dp.toPx()),
                ),
            ),
        )
    }
