package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * With surClic left null, the row gets no click handling.
 */
@Composable
private fun LigneMouvement(titre: String, sousTitre: String, montant: String, couleur: androidx.compose.ui.graphics.Color, surClic: (() -> Unit)? = null) {
    val c = GezeTheme.couleurs
    // La ligne ne devient cliquable que lorsqu'une action de correction est fournie.
    val clicModifier = if (surClic != null) Modifier
        .clip(RoundedCornerShape(10.dp))
        .clickable(onClickLabel = "Corriger le fond d'ouverture", onClick = surClic)
    else Modifier
    // Order matters: clip comes before clickable so the ripple keeps the rounded corners, and
    // padding comes after, so the padded margin is part of the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(clicModifier)
            .padding(horizontal = 10.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the title column only the space the amount leaves, so a long title
        // wraps instead of pushing the amount off the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(titre, color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text(sousTitre, color = c.attenue, fontSize = 12.sp)
        }
        Text(montant, color = couleur, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun LigneReleve(titre: String, montant: String) {
    val c = GezeTheme.couleurs
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(titre, color = c.attenue, fontSize = 13.sp)
        Text(montant, color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}
