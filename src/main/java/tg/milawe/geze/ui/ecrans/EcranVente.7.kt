package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.theme.GezeTheme
import kotlinx.coroutines.flow.first

/** Bouton « Ajouter » pour le nom tapé, qui invite à saisir le prix. */
@Composable
private fun BoutonAjouterArticle(nom: String, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // Clip comes before clickable so the ripple stays inside the rounded shape; the inner padding
    // stays inside the touch area.
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, c.or, RoundedCornerShape(12.dp))
            .clickable(onClickLabel = "Ajouter") { surClic() }.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcPlus(Modifier.size(18.dp), c.or)
        Spacer(Modifier.width(10.dp))
        Column {
            Text("Ajouter « $nom »", color = c.or, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("Demande le prix", color = c.attenue, fontSize = 11.sp)
        }
    }
}

/** Donne le focus à [focus] dès que la feuille devient visible. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ClavierALOuverture(sheetState: SheetState, focus: FocusRequester) {
    // Keyed on sheetState, so the wait runs once per sheet rather than on every recomposition.
    LaunchedEffect(sheetState) {
        // Suspends until the sheet first reports visible; requesting focus earlier would target a
        // field that is not on screen yet.
        snapshotFlow { sheetState.isVisible }.first { it }
        // runCatching keeps a requester not yet attached to a node from crashing the effect; focus
        // is then simply not given.
        runCatching { focus.requestFocus() }
    }
}
