/*
 * Draws a rounded, single-line search field: a magnifier icon followed by a text input, with a
 * placeholder while the value is empty. The caller owns the text, passing it in and receiving each
 * edit through the callback, so the field shows only what the caller feeds back. surBandeau
 * switches every color between the theme's card palette and its regular one.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Champ de recherche : loupe + saisie + placeholder.
 * Avec surBandeau = true, les couleurs « carte » sont utilisées ; avec focusALOuverture = true,
 * le champ prend le focus à l'ouverture s'il est vide.
 */
@Composable
fun ChampRecherche(
    valeur: String,
    placeholder: String,
    surValeur: (String) -> Unit,
    modifier: Modifier = Modifier,
    surBandeau: Boolean = false,
    focusALOuverture: Boolean = false,
) {
    val c = GezeTheme.couleurs
    // remember keeps one FocusRequester across recompositions, so the effect below and the text
    // field's modifier share the same object.
    val demandeur = remember { FocusRequester() }
    // Keyed on Unit, the effect runs once when the field enters composition, so valeur is checked
    // only at that moment and later text changes never request focus.
    if (focusALOuverture) LaunchedEffect(Unit) { if (valeur.isEmpty()) demandeur.requestFocus() }

    // Clipping comes before the background and uses the same 12dp shape as the border, so the fill
    // stays inside the rounded corners.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (surBandeau) Color.White.copy(alpha = 0.07f) else c.surface)
            .border(1.dp, if (surBandeau) c.carteLigne else c.ligne, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcLoupe(Modifier.size(17.dp), if (surBandeau) c.carteAttenue else c.attenue)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the box all the width left after the icon and spacer, and TopStart
        // places the placeholder where the input text starts.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            BasicTextField(
                value = valeur,
                onValueChange = surValeur,
                singleLine = true,
                textStyle = TextStyle(
                    color = if (surBandeau) c.carteInk else c.encre,
                    fontSize = 15.sp,
                ),
                cursorBrush = SolidColor(if (surBandeau) c.carteOr else c.or),
                modifier = Modifier.fillMaxWidth().focusRequester(demandeur),
            )
            // Drawn after the text field, the placeholder lies on top of it and disappears once
            // the caller feeds back a non-empty value.
            if (valeur.isEmpty()) {
                Text(
                    placeholder,
                    color = if (surBandeau) c.carteAttenue else c.attenue,
                    fontSize = 15.sp,
                )
            }
        }
    }
}
