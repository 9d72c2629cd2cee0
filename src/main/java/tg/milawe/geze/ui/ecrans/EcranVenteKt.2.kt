package tg.milawe.geze.ui.ecrans

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import tg.milawe.geze.ui.ClientVente
import tg.milawe.geze.ui.theme.GezeTheme

private fun feuilleClientValiderNom(surEnregistrer: (String) -> Unit, saisie: MutableState<String>) {
    surEnregistrer(feuilleClientTexte(saisie).trim())
}

private fun feuilleClientChoisir(surEnregistrer: (String, String) -> Unit, contact: ClientVente) {
    // The id goes first, then the name.
    surEnregistrer(contact.id, contact.nom)
}

/** Fiche de création d'un client neuf. */
@Composable
private fun FeuilleClientNeuf(
    nomInitial: String,
    surEnregistrer: (nom: String, contact: String) -> Unit,
    surChoisirContact: (((String, String) -> Unit) -> Unit)? = null,
    surFermer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Skipping the partial state opens the sheet at full height, never half.
    val etat =
        rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // remember keeps only the first nomInitial, so a new value passed while the sheet stays shown
    // does not reset the field.
    val nom = remember { mutableStateOf(nomInitial) }
    val contact = remember { mutableStateOf("") }
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = etat,
        containerColor = couleurs.surface,
    ) {
        // Fields keep raw text while typing. Spaces are trimmed only on validation.
        FeuilleClientContenu(
            nom = nom.value,
            surNom = { nom.value = it },
            contact = contact.value,
            surContact = { contact.value = it },
            surChoisirContact = surChoisirContact,
            surValider = { surEnregistrer(nom.value.trim(), contact.value.trim()) },
            couleurs = couleurs,
        )
    }
}
