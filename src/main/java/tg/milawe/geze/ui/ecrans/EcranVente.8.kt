package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeColors

// Contenu de la feuille de saisie d'un nombre : titre, en-tête optionnel, champ
// numérique, aide optionnelle, case d'enregistrement optionnelle et bouton.
@Composable
private fun ColumnScope.PaveNombreSheetContent(
    colors: GezeColors,
    entete: (@Composable () -> Unit)?,
    titre: String,
    aide: ((Long) -> String)?,
    valeur: Long,
    proposerEnregistrement: Boolean?,
    enregistrer: MutableState<Boolean>,
    retirerRemise: Boolean,
    onValider: (Long, Boolean) -> Unit,
    focus: FocusRequester,
    maSaisie: MutableState<String>,
    remise: Long?,
    libelleValider: String,
) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 0.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        androidx.compose.material3.Text(
            titre,
            modifier = Modifier.padding(bottom = if (entete == null) 12.dp else 8.dp),
            color = colors.encre,
            fontSize = 19.sp,
            fontFamily = FontFamily.Serif,
            fontWeight = FontWeight.Bold
        )
        if (entete != null) {
            entete()
            androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
        }

        // ── Affichage du nombre (gros) ─────────────────────────────────────
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 13.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The value is rebuilt on every recomposition with the cursor pinned after the last
            // character, so any selection or cursor placement mid-text is dropped and editing
            // always happens at the end.
            androidx.compose.foundation.text.BasicTextField(
                value = TextFieldValue(maSaisie.value, TextRange(maSaisie.value.length)),
                // Ne garde que les chiffres, sans zéros en tête, 9 au plus.
                onValueChange = remember(maSaisie) {
                    { champ: TextFieldValue ->
                        val propre = champ.text.filter { it.isDigit() }.trimStart('0').take(9)
                        // For example "007a12" becomes "712" and "000" becomes "". Taking at most
                        // 9 digits keeps the number below 1,000,000,000.
                        maSaisie.value = propre
                    }
                },
                singleLine = true,
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = colors.encre,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFeatureSettings = "tnum",
                ),
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Number,
                ),
                cursorBrush = androidx.compose.ui.graphics.SolidColor(colors.or),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focus),
            )
            // Placeholder drawn in the same box and size as the field, shown only while the text
            // is empty. "0" itself can never be typed, because leading zeros are stripped.
            if (maSaisie.value.isEmpty()) {
                androidx.compose.material3.Text("0", color = colors.attenue.copy(alpha = 0.6f), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            }
        }

        // The help text is computed from valeur, not from the raw text being typed.
        if (aide != null) {
            androidx.compose.material3.Text(
                aide(valeur),
                modifier = Modifier.padding(top = 8.dp),
                color = colors.attenue,
                fontSize = 12.sp,
            )
        }

        // ── Option : enregistrer l'article ─────────────────────────────────
        if (proposerEnregistrement != null) {
            // Shown whenever proposerEnregistrement is non-null, whatever its Boolean value. The
            // remembered toggle is recreated only if a different state object is passed.
            CaseACocher(
                enregistrer.value,
                "Enregistrer cet article",
                "Il sera proposé la prochaine fois.",
                Modifier.padding(top = 12.dp),
                remember(enregistrer) { { enregistrer.value = !enregistrer.value } },
            )
        }

        // ── Bouton de validation ───────────────────────────────────────────
        val actifs = valeur > 0L || retirerRemise
        // The button is enabled for a positive value, or for zero when retirerRemise is set.
        // onValider receives the current checkbox state even if the checkbox is hidden.
        androidx.compose.foundation.layout.Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .height(50.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (actifs) (if (colors.sombre) colors.or else colors.encre) else colors.fond)
                .border(1.dp, if (actifs) Color.Transparent else colors.ligne, RoundedCornerShape(14.dp))
                .clickable(enabled = actifs) { onValider(valeur, enregistrer.value) },
        ) {
            // If retirerRemise is set but remise is null, a zero value still validates, with the
            // normal label.
            val etiquette = if (retirerRemise && valeur == 0L && remise != null) "Retirer la remise"
                else libelleValider
            androidx.compose.material3.Text(
                etiquette,
                color = when {
                    // On a dark theme the button background is colors.or, so the text uses
                    // colors.fond for contrast.
                    actifs && colors.sombre -> colors.fond
                    actifs -> Color.White
                    else -> colors.attenue
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}
