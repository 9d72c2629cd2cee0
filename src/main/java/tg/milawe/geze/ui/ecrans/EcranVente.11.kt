package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.theme.GezeColors

/**
 * The caller owns both text states, so typed values stay with the caller after this sheet leaves
 * composition. A null onContacts hides the contact picker.
 */
@Composable
private fun ColumnScope.FeuilleClientNeuf(
    colors: GezeColors,
    onContacts: ((MutableState<String>) -> Unit)?,
    nomState: MutableState<String>,
    numeroState: MutableState<String>,
    onValider: (MutableState<String>, MutableState<String>) -> Unit,
) {

    // Le formulaire est scrollable et remonte au-dessus du clavier.
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding()
    ) {
        Text(
            "Nouveau client", color = colors.encre, fontSize = 19.sp,
            fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // The contacts shortcut and its spacing appear only when a contacts callback is supplied.
        if (onContacts != null) {
            Segment(
                "Choisir dans les contacts",
                false,
                actif = true,
                onClick = { contactsChoisis(onContacts, nomState, numeroState) }
            )
            Spacer(Modifier.height(10.dp))
        }
        Text(
            "NOM", color = colors.attenue, fontSize = 9.sp, letterSpacing = 1.sp
        )
        Spacer(Modifier.height(4.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            // Edits go through setNom instead of writing nomState directly, so any processing of
            // the name stays in that one function.
            BasicTextField(
                value = nomText(nomState),
                onValueChange = { setNom(nomState, it) },
                singleLine = true,
                cursorBrush = SolidColor(colors.or),
                textStyle = TextStyle(color = colors.encre, fontSize = 15.sp),
                modifier = Modifier.fillMaxWidth()
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "NUMÉRO WHATSAPP — FACULTATIF", color = colors.attenue, fontSize = 9.sp,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(4.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            // KeyboardType.Phone only picks the keyboard layout. It does not stop other characters
            // from being pasted or typed into the field.
            BasicTextField(
                value = numeroText(numeroState),
                onValueChange = { setNumero(numeroState, it) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                cursorBrush = SolidColor(colors.or),
                textStyle = TextStyle(color = colors.encre, fontSize = 15.sp),
                modifier = Modifier.fillMaxWidth()
            )
            // A Box stacks its children, so this hint is drawn over the empty field. It disappears
            // as soon as the field has any character, even a space.
            if (numeroText(numeroState).isEmpty()) {
                Text("90 00 00 00", color = colors.attenue, fontSize = 15.sp)
            }
        }
        Text(
            "Sans numéro, le client existe quand même : on note son crédit, mais on ne peut ni lui envoyer le reçu ni le relancer d'un tap.",
            color = colors.attenue, fontSize = 11.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(top = 10.dp)
        )
        // The save button depends only on the name. A name of spaces counts as empty, and the
        // number is never checked, so it may stay blank.
        val nomSaisi = nomText(nomState).isNotBlank()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .height(50.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(
                    if (nomSaisi) {
                        // The dark theme uses or for the filled button, and the light theme uses
                        // encre. The label colour on the next lines is chosen to contrast with
                        // each.
                        if (colors.sombre) colors.or else colors.encre
                    } else {
                        colors.fond
                    }
                )
                .border(
                    1.dp, if (nomSaisi) Color.Transparent else colors.ligne,
                    RoundedCornerShape(14.dp)
                )
                .clickable(enabled = nomSaisi) {
                    // This runs only while the name is not blank, because the clickable is
                    // disabled otherwise. The callback gets the state holders themselves, not
                    // copies of their text.
                    valider(onValider, nomState, numeroState)
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Enregistrer et continuer",
                color = if (nomSaisi) {
                    if (colors.sombre) colors.fond else Color.White
                } else {
                    colors.attenue
                },
                fontSize = 16.sp, fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
