package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.ui.theme.GezeTheme

/* ── Briques ── */

/** Bouton à contour, pour les actions secondaires. */
@Composable
private fun BoutonSecondaire(texte: String, modifier: Modifier = Modifier, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // clip comes before clickable so the ripple stays inside the 12 dp rounded corners.
    Row(
        modifier
            .height(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
            .clickable(onClick = surClic),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(texte, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = couleurs.encre)
    }
}

/** Pastille cliquable qui montre une couleur de reçu. */
@Composable
private fun PastilleCouleur(recu: CouleurRecu, oui: Boolean, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // The fill is inset by the padding after the border. Selected gives 34 − 2×5 = 24 dp inside a
    // 2 dp ring, otherwise 26 dp inside a 1 dp ring, so the gap between ring and fill stays 3 dp
    // either way. clickable comes before padding, so the whole 34 dp circle takes the touch.
    Box(
        Modifier
            .size(34.dp)
            .clip(CircleShape)
            .border(
                if (oui) 2.dp else 1.dp,
                if (oui) couleurs.encre else couleurs.ligne,
                CircleShape,
            )
            .clickable(role = Role.RadioButton, onClick = surClic)
            .semantics {
                // With Role.RadioButton and selected, accessibility services announce each swatch
                // as one choice and say which is picked.
                contentDescription = "Couleur du reçu : ${recu.nom}"
                selected = oui
            }
            .padding(if (oui) 5.dp else 4.dp)
            .clip(CircleShape)
            // La couleur est stockée sans canal alpha : on la rend opaque.
            .background(Color(recu.barre or 0xFF000000L)),
    )
}
