package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeColors

// Content of the bottom sheet where a cash amount is entered and validated,
// with an optional secondary action.
@Composable
private fun feuilleMontantCaisseContent(
    colors: GezeColors,
    titre: String,
    sousTitre: String,
    montant: Long?,
    devise: Devise,
    libelleSecondaire: String?,
    onSecondaire: (() -> Unit)?,
    onValider: (Long) -> Unit,
    requester: FocusRequester,
    state: MutableState<String>,
) {
    // The field shows this text, while the button and preview use montant. Both are passed in, so
    // nothing here keeps them in step.
    val texte = { state.value }
    // Keeps only digits, at most 12 of them.
    val set = remember { { neuf: String -> state.value = neuf.filter { it.isDigit() }.take(12) } }

    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(titre, color = colors.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Spacer(Modifier.height(4.dp))
        Text(sousTitre, color = colors.attenue, fontSize = 13.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(14.dp))

        // Large editable amount field.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // A Number keyboard does not stop pasted or hardware-typed characters, so every change
            // still goes through set. For example, "1 200 F" becomes "1200", and twelve digits at
            // most (999999999999) stays well within a Long.
            androidx.compose.foundation.text.BasicTextField(
                value = texte(),
                onValueChange = set,
                modifier = Modifier.fillMaxWidth().focusRequester(requester),
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = colors.encre,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                ),
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Number,
                ),
                singleLine = true,
            )
        }
        // The formatted preview, with its spacer, appears only for a non-null amount. The gap
        // under the field closes when there is none.
        if (montant != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                formatMontant(montant, devise),
                color = colors.attenue,
                fontSize = 13.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
        Spacer(Modifier.height(16.dp))

        // Any non-null amount enables the button, zero included. Only null disables it.
        val valide = montant != null
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(
                    when {
                        // The disabled case is checked first, so an invalid amount gets the muted
                        // colour in both themes, dark included.
                        !valide -> colors.ligne
                        colors.sombre -> colors.or
                        else -> colors.encre
                    },
                )
                .clickable(enabled = valide) { montant?.let(onValider) }
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "Valider",
                color = when {
                    // This follows the same order as the background, so the label stays readable
                    // on each background.
                    !valide -> colors.attenue
                    colors.sombre -> colors.fond
                    else -> Color.White
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // The secondary action needs both a label and a callback. If either is null, the whole row
        // and its spacer are hidden.
        if (libelleSecondaire != null && onSecondaire != null) {
            Spacer(Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { onSecondaire() }
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(libelleSecondaire, color = colors.sortie, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
