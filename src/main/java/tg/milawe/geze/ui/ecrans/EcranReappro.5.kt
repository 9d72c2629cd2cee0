package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Amount input that reports the parsed value on every edit. The shown text keeps leading zeros, so
 * "007" displays as typed but reports 7.
 */
@Composable
private fun ChampMontant(
    valeur: String,
    suffixe: String,
    surValeur: (Long) -> Unit,
    largeur: Dp = 118.dp,
    centre: Boolean = false,
) {
    val couleurs = GezeTheme.couleurs
    // Keyed on valeur so a new value from the caller replaces the local text. Between such changes
    // the typed text is kept as entered, including an empty field.
    var saisie by remember(valeur) { mutableStateOf(valeur) }
    // When centred, the field gets no weight and the row centres it with the suffix; otherwise it
    // fills whatever width the suffix leaves.
    Row(
        modifier = Modifier
            .width(largeur)
            .clip(RoundedCornerShape(9.dp))
            .background(couleurs.fond)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(9.dp))
            .padding(horizontal = 9.dp, vertical = 8.dp),
        horizontalArrangement = if (centre) Arrangement.Center else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clearing the field reports 0 but leaves the text empty, so the grey "0" placeholder
        // shows instead of a real digit.
        BasicTextField(
            value = saisie,
            onValueChange = { brut ->
                // Keep digits only, at most 9 of them
                val chiffres = brut.filter { it.isDigit() }.take(9)
                saisie = chiffres
                surValeur(chiffres.toLongOrNull() ?: 0L)
            },
            modifier = if (centre) Modifier else Modifier.weight(1f),
            singleLine = true,
            textStyle = TextStyle(
                color = couleurs.encre,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = if (centre) TextAlign.Center else TextAlign.Start,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            cursorBrush = SolidColor(couleurs.or),
            decorationBox = { champ ->
                if (saisie.isEmpty()) Text(
                    "0", color = couleurs.attenue, fontSize = 14.sp,
                )
                champ()
            },
        )
        if (suffixe.isNotEmpty()) {
            Text(suffixe, color = couleurs.attenue, fontSize = 12.sp)
        }
    }
}

/**
 * Square 40 dp tappable tile showing a single glyph.
 */
@Composable
private fun Pastille(glyphe: String, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(couleurs.fond)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(11.dp))
            .clickable(onClick = surClic),
        contentAlignment = Alignment.Center,
    ) {
        Text(glyphe, color = couleurs.encre, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
