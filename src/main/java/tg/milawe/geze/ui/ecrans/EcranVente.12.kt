/*
 * Shows a full-height bottom sheet that collects a new client's name and phone number and passes
 * them back to the caller. Both values live in saveable state owned by the sheet, filled either by
 * typing or by a contact-import callback that overwrites both at once. Saving hands the current
 * pair to surValider and is possible only while the name has non-blank text; dismissing the sheet
 * calls surFermer.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Encaissement
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.DraftVente
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun FeuilleClientNeuf(
    surValider: (String, String) -> Unit,
    surFermer: () -> Unit,
    surImporterContact: ((String, String) -> Unit) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val epure = GezeTheme.optionsTypo.epure
    // Both fields start empty and are kept across activity recreation, so a rotation does not lose
    // a half-typed client.
    val nom = rememberSaveable { mutableStateOf("") }
    val telephone = rememberSaveable { mutableStateOf("") }
    // Keeps only ASCII digits, so "+228 90-12" becomes "2289012", dropping the plus sign and
    // separators.
    val digitsSeuls: (String) -> String = { saisie ->
        saisie.filter { c -> c in '0'..'9' }
    }
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = couleurs.surface,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp).imePadding(),
        ) {
            // Le contact choisi remplit le nom et le téléphone.
            TextButton(onClick = {
                surImporterContact { n, t ->
                    nom.value = n
                    // An imported number is stored exactly as received, without passing through
                    // digitsSeuls.
                    telephone.value = t
                }
            }) {
                Text("DEPUIS LES CONTACTS")
            }
            TexteTerrain(
                valeur = nom.value,
                surChangement = { nom.value = it },
                label = "NOM DU CLIENT",
                clavier = KeyboardType.Text,
            )
            Spacer(Modifier.height(16.dp))
            TexteTerrain(
                valeur = telephone.value,
                surChangement = { telephone.value = digitsSeuls(it) },
                label = "TÉLÉPHONE",
                clavier = KeyboardType.Phone,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Le téléphone aide à retrouver le client.",
                style = epure.captionLabel.copy(color = couleurs.onSurfaceMuted),
            )
            Spacer(Modifier.height(20.dp))
            BoutonGeze(
                texte = "ENREGISTRER LE CLIENT",
                // le téléphone reste optionnel : sans lui, on passe le blanc
                surClic = { surValider(nom.value, telephone.value) },
                actifQuand = nom.value.isNotBlank(),
            )
        }
    }
}
