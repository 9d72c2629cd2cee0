package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.composants.TAILLE_ENTREE
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Pill-shaped "+ Compte" button with one spoken label for the whole row.
 */
@Composable
private fun BoutonAjouterCompte(surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Clip comes before background so the fill stays round, and padding comes after clickable so
    // the padded edge is still tappable.
    Row(
        modifier = Modifier
            .height(TAILLE_ENTREE)
            .clip(CircleShape)
            .background(if (couleurs.sombre) couleurs.or else Color.White)
            .semantics { contentDescription = "Ajouter un compte" }
            .clickable { surClic() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("+", color = couleurs.monde, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(5.dp))
        // One line only, so the label cannot wrap and overflow the fixed TAILLE_ENTREE height.
        Text("Compte", color = couleurs.monde, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

// Round icon button; without surCarte it gets a thin outline and the icon uses the ink colour.
@Composable
private fun RondAccueil(
    description: String,
    surClic: () -> Unit,
    surCarte: Boolean = false,
    taille: Modifier = Modifier.size(TAILLE_ENTREE),
    icone: @Composable (Color) -> Unit
) {
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = taille
            .clip(CircleShape)
            .background(couleurs.surface)
            .then(if (surCarte) Modifier else Modifier.border(1.dp, couleurs.ligne, CircleShape))
            .semantics { contentDescription = description }
            .clickable { surClic() },
        contentAlignment = Alignment.Center
    ) { icone(if (surCarte) couleurs.monde else couleurs.encre) }
}

/**
 * Plain setters on the state's value.
 */
private fun MutableState<String>.definirTexte(valeur: String) { this.value = valeur }
private fun MutableState<TypeOperation>.definirOperation(valeur: TypeOperation) { this.value = valeur }
