package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
fun FeuilleCodeOubliePoste(
    prenom: String,
    patron: String,
    refus: String?,
    surScanner: () -> Unit,
    surFermer: () -> Unit,
    verification: Boolean = false
) {
    val couleurs = GezeTheme.couleurs
    // Back or an outside tap also goes through surFermer.
    Dialog(onDismissRequest = surFermer) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Code oublié ?",
                color = couleurs.texte,
                fontWeight = FontWeight.Black,
                fontSize = 22.sp
            )
            Text(
                text = "Tu peux demander à $patron de générer un QR code " +
                    "pour que tu puisses utiliser le poste d'un autre $prenom. " +
                    "Une fois déverrouillé, tu pourras corriger le mot de passe et de l'utilisateur dans les paramètres.",
                color = couleurs.texteSecondaire
            )
            if (verification) {
                Text(
                    text = "Stocking utilise la même clé chiffrée que les autres téléphones Cloud après connexion : ils partagent donc le même code secret.",
                    color = couleurs.texteSecondaire
                )
            }
            // A null refusal shows no message at all.
            if (refus != null) {
                Text(
                    text = refus,
                    color = couleurs.texteSecondaire
                )
            }
            // The sheet is closed before the scanner callback runs, so scanning never starts with
            // this dialog still shown.
            Button(
                onClick = {
                    surFermer()
                    surScanner()
                },
                colors = ButtonDefaults.buttonColors(containerColor = couleurs.accent)
            ) {
                Text("Scanner QR code", fontWeight = FontWeight.Bold)
            }
        }
    }
}

private fun lireCode(state: MutableState<String>): String = state.value

private fun lireErreur(state: MutableState<Boolean>): Boolean = state.value

private fun ecrireErreur(state: MutableState<Boolean>, erreur: Boolean) {
    state.value = erreur
}

// Handles a keypad press: "\u232b" erases the last digit, other keys append while fewer than 4 digits are entered.
private fun appuyerTouche(touche: String, erreur: MutableState<Boolean>, code: MutableState<String>) {
    // Any key press hides the previous rejection message, including backspace and keys ignored at
    // the cap.
    ecrireErreur(erreur, false)
    code.value = when {
        // Erasing an empty code yields "", so repeated backspace is harmless.
        touche == "\u232b" -> lireCode(code).dropLast(1)
        // Input is capped at 4 digits. A fifth key leaves "1234" unchanged rather than replacing
        // the last digit.
        lireCode(code).length < 4 -> lireCode(code) + touche
        else -> lireCode(code)
    }
}

// Rejected codes raise the error flag and clear the entry.
private fun validerCode(verifier: (String) -> Boolean, code: MutableState<String>, erreur: MutableState<Boolean>) {
    // An accepted code leaves both the entry and the error flag untouched. Reacting to success is
    // left to the caller.
    if (!verifier(lireCode(code))) {
        ecrireErreur(erreur, true)
        code.value = ""
    }
}
