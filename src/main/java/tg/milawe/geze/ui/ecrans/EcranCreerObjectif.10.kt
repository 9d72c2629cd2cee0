package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Champ de montant épargné, encadré de deux boutons qui retirent ou ajoutent [pas]
 * (sans descendre sous zéro).
 */
@Composable
fun MontantEpargne(valeur: Long, pas: Long, taille: Int, devise: Devise, surValeur: (Long) -> Unit) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
            .background(couleurs.surface)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BoutonPas("${formatMontant(pas, devise)} de moins", principal = true) {
            // Clamped so that stepping below zero stops at zero. For example, 300 minus a step of
            // 500 gives 0, not -200.
            surValeur((valeur - pas).coerceAtLeast(0))
        }
        // A zero value shows as empty text, so typing replaces it instead of appending to "0".
        // Twelve digits stay far below Long's limit, so parsing never overflows, and clearing the
        // field gives 0.
        BasicTextField(
            value = if (valeur == 0L) "" else valeur.toString(),
            onValueChange = { texte ->
                // On ne garde que les chiffres, au plus douze.
                surValeur(texte.filter { it.isDigit() }.take(12).toLongOrNull() ?: 0)
            },
            singleLine = true,
            textStyle = TextStyle(
                color = couleurs.encre,
                fontSize = taille.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFeatureSettings = "tnum",
                textAlign = TextAlign.Center,
            ),
            cursorBrush = SolidColor(couleurs.encre),
            visualTransformation = remember(devise) { MilliersEtDevise(devise.symbole) },
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 6.dp),
            decorationBox = { champ ->
                Box(contentAlignment = Alignment.Center) {
                    // The field text is empty at zero, so this grey "0" with the currency symbol
                    // stands in as a placeholder.
                    if (valeur == 0L) {
                        Text(
                            text = "0\u202F${devise.symbole}",
                            color = couleurs.attenue.copy(alpha = 0.5f),
                            fontSize = taille.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    // Drawn after the placeholder so the editable text and cursor sit on top of it
                    // in the same Box.
                    champ()
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
        )
        BoutonPas("${formatMontant(pas, devise)} de plus", principal = false) {
            // Only this side is clamped at zero. Adding has no upper bound here.
            surValeur(valeur + pas)
        }
    }
}
