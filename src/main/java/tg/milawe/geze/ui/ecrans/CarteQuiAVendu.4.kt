package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.VendeurDeLaPeriode
import tg.milawe.geze.ui.theme.GezeTheme

// The collapsed card that lists the sellers of the period, with its title, period word,
// expand button and the rows of seller chips (two per row).
@Composable
fun CarteQuiAVenduRepliee(
    lignes: List<VendeurDeLaPeriode>,
    personne: String?,
    motPeriode: String,
    devise: Devise,
    surPersonne: (String?) -> Unit,
    surDeplier: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(20.dp))
            .padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted inner row takes the leftover width, keeping the buttons at the end. A
            // long period word is cut with an ellipsis.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                TitreSectionVentes("QUI A VENDU")
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = motPeriode,
                    color = couleurs.attenue,
                    fontSize = 12.5.sp,
                    lineHeight = 15.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // "Tous" shows only while a person is picked. Tapping it passes null to clear the
            // pick.
            if (personne != null) {
                BoutonCarte("Tous", taille = 12.5f, hauteur = 36) { surPersonne(null) }
                Spacer(modifier = Modifier.width(4.dp))
            }
            // The clip comes before clickable so the ripple follows the rounded corners. The
            // minimum height keeps this tap target at 36dp.
            Text(
                text = "D\u00e9plier \u25be",
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(
                    onClickLabel = "D\u00e9plier la carte",
                    onClick = surDeplier
                ).heightIn(min = 36.dp).padding(horizontal = 6.dp, vertical = 9.dp),
                color = couleurs.or,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.5.sp,
                maxLines = 1
            )
        }
        // With no sellers, only the header row is drawn.
        if (lignes.isNotEmpty()) {
            BarreDesParts(lignes, personne, 22.dp, surPersonne, Modifier.padding(horizontal = 4.dp))
            lignes.chunked(2).forEach { rangee ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    rangee.forEach { ligne ->
                        val selected = ligne.nom == personne
                        // When a person is picked, every other chip is marked estime. When
                        // personne is null, no chip is.
                        val estime = personne != null && ligne.nom != personne
                        PastilleVendeur(
                            ligne,
                            selected,
                            estime,
                            devise,
                            Modifier.weight(1f)
                        ) { surPersonne(ligne.nom) }
                    }
                    // With an odd number of sellers the last row holds one chip. A weighted spacer
                    // fills the empty slot so that chip keeps half the width instead of stretching
                    // across. For example, 5 sellers give rows of 2, 2 and 1.
                    if (rangee.size == 1) Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
