package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun BoutonContour(texte: String, onClick: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(14.dp))
            .background(couleurs.surface)
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(texte, color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Only n above 1 takes an "s": pluriel(2, "vente") gives "2 ventes", and pluriel(0, "vente") gives
 * "0 vente".
 */
private fun pluriel(n: Int, mot: String) = if (n > 1) "$n ${mot}s" else "$n $mot"

/**
 * Feuille pour saisir un montant dans la devise courante.
 */
@Composable
private fun FeuilleMontantCaisse(
    titre: String,
    aide: String,
    devise: Devise,
    surValider: (Long) -> Unit,
    surFermer: () -> Unit,
    libelleSecondaire: String? = null,
    surSecondaire: (() -> Unit)? = null,
) {
    val couleurs = GezeTheme.couleurs
    // The sheet opens straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var montant by remember { mutableStateOf("") }
    // toLongOrNull gives null for an empty field, non-digit text or a value beyond Long. Null
    // hides the amount and disables Valider.
    val v = montant.toLongOrNull()
    val champ = remember { FocusRequester() }
    // The visibility is read into a key so the effect re-runs when the sheet appears or hides.
    // Focus is requested only while it is visible.
    val ouverte = sheetState.isVisible
    // Focus the amount field once the sheet is shown
    LaunchedEffect(ouverte) { if (sheetState.isVisible) champ.requestFocus() }

    ModalBottomSheet(onDismissRequest = surFermer, sheetState = sheetState, containerColor = couleurs.surface) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(titre, color = couleurs.encre, fontSize = 22.sp, fontFamily = TitreFont, fontStyle = FontStyle.Italic)
            Text(aide, color = couleurs.encreSecondaire, fontSize = 14.sp)
            BarreMontant(
                devise = devise, montant = montant, visible = v != null,
                onChange = { montant = it }, champ = champ,
            )

            GrandeAction(
                if (v == null) "Valider" else "Valider · ${tg.milawe.geze.domain.Devises.formater(v, devise)}",
                enabled = v != null,
            ) {
                // The amount is typed in the current currency, but surValider always receives it
                // converted to FCFA. The null check repeats the button's enabled state, so an
                // empty or invalid entry never reaches the callback.
                if (v != null) surValider(devise.enFcfa(v))
            }
            // The extra button shows only when both the label and its action are given.
            if (libelleSecondaire != null && surSecondaire != null) {
                BoutonContour(libelleSecondaire, surSecondaire)
            }
            ActionSecondaire("Annuler", surFermer)
        }
    }
}
