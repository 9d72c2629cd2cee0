package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.theme.GezeTheme

// Bouton pleine largeur : le libellé devient « Reprendre la vente » quand reprise est vrai.
@Composable
private fun BoutonVendre(reprise: Boolean, surVendre: () -> Unit) {
    // Fixed colour, not from the theme; icon and text share it.
    val contenu = Color(0xFF17140F)
    val couleur = GezeTheme.couleurs
    // One string feeds both the visible text and onClickLabel, so the spoken action always matches
    // the label.
    val texteBouton = if (reprise) "Reprendre la vente" else "Vendre"
    // Order matters: padding first keeps the outer margin outside the gold surface and the click
    // area, so the 56dp minimum applies to the button alone. Clip precedes background and
    // clickable so both fill and ripple follow the 18dp corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 14.dp,
                end = 16.dp,
                bottom = 8.dp,
            )
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(couleur.carteOr)
            .clickable(onClickLabel = texteBouton, onClick = { surVendre() }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcPlus(Modifier.size(22.dp), contenu)
        Spacer(Modifier.width(10.dp))
        Text(texteBouton, color = contenu, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
