package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.FichesPersonnes
import tg.milawe.geze.ui.theme.GezeTheme

// A tile showing one person's avatar, name and balance (or subtitle when nothing is owed).
@Composable
private fun TuilePersonne(
    personne: FichePersonne,
    devise: Devise,
    modifier: Modifier,
    surClic: () -> Unit
) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond)
            .clickable(
                onClickLabel = "Ouvrir la fiche de ${personne.personne.nom}",
                onClick = { surClic() }
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AvatarInitiales(personne.personne.nom, 48.dp)
        // maxLines = 1 keeps a long name to a single line, so it cannot push the balance line
        // further down the tile.
        Text(
            personne.personne.nom,
            color = couleurs.encre,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        // A zero balance shows the subtitle instead, so a settled person never shows a "· 0"
        // amount. Otherwise the sign picks the colour: positive uses the income colour, negative
        // the outgoing one.
        if (personne.du != 0L) {
            // duCourt returns a pair that is shown as "symbol · amount" on one line.
            val (symbole, montant) = duCourt(personne, devise)
            Text(
                "$symbole · $montant",
                color = if (personne.du > 0) couleurs.entree else couleurs.sortie,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        } else {
            Text(
                FichesPersonnes.sousTitre(personne),
                color = couleurs.attenue,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
