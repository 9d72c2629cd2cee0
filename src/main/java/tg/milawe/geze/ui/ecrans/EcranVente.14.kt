package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun Chip(
    texte: String,
    actif: Boolean,
    icone: (@Composable (Color) -> Unit)? = null,
    surBandeau: Boolean = false,
    surClic: () -> Unit
) {
    val c = GezeTheme.couleurs
    // With surBandeau set, every colour switches to its carte variant.
    val or = if (surBandeau) c.carteOr else c.or
    val fondInerte = if (surBandeau) c.carteAttenue else c.attenue
    val ligneInerte = if (surBandeau) c.carteLigne else c.ligne
    // On the banner the idle fill is 7% white, so the backdrop shows through.
    val surface = if (surBandeau) Color.White.copy(alpha = 0.07f) else c.surface
    val teinte = if (actif) or else fondInerte
    // Clip comes before background and clickable so both the fill and the ripple follow the pill.
    // 99.dp is over half the height, so the ends are fully round. Padding comes last, so the touch
    // area includes it.
    Row(
        modifier = Modifier.clip(RoundedCornerShape(99.dp))
            .background(if (actif) or.copy(alpha = 0.13f) else surface)
            .border(1.dp, if (actif) or else ligneInerte, RoundedCornerShape(99.dp))
            .clickable { surClic() }
            .padding(horizontal = 13.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon gets the text's tint. The gap is added only when an icon is present.
        icone?.let { it(teinte); Spacer(Modifier.width(5.dp)) }
        Text(texte, color = teinte, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Pastille de date cliquable, avec une icône de calendrier en option. */
@Composable
private fun ChipDate(texte: String, actif: Boolean, calendrier: Boolean = false, surClic: () -> Unit) {
    // This chip has no banner variant and always uses the base palette.
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.clip(RoundedCornerShape(99.dp))
            .background(if (actif) c.or.copy(alpha = 0.13f) else c.surface)
            .border(1.dp, if (actif) c.or else c.ligne, RoundedCornerShape(99.dp))
            .clickable(onClickLabel = "Choisir la date") { surClic() }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (calendrier) { IcCalendrier(Modifier.size(14.dp), if (actif) c.or else c.attenue); Spacer(Modifier.width(6.dp)) }
        Text(texte, color = if (actif) c.or else c.attenue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
