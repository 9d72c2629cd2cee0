package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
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

/**
 * Carte « qui a vendu » : en-tête avec la période, barre des parts, une ligne
 * par vendeur, puis les boutons « Toute l'équipe » et « Replier ».
 */
@Composable
fun CarteQuiAVendu(
    lignes: List<VendeurDeLaPeriode>,
    personne: String?,
    motPeriode: String,
    devise: Devise,
    nouvelles: (String) -> Int,
    surPersonne: (String?) -> Unit,
    actualiser: (@Composable () -> Unit)?,
    surReplier: (() -> Unit)?,
) {
    val couleurs = GezeTheme.couleurs
    // Clipping before the background rounds the surface itself; the border reuses the same 20 dp
    // shape so both edges line up.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(20.dp))
            .padding(start = 8.dp, top = 14.dp, end = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title column all width left after the optional refresh slot, so
            // that slot sits at the far right and the period text ellipsizes to one line instead
            // of pushing it out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                TitreSectionVentes("QUI A VENDU")
                Text(
                    text = motPeriode,
                    color = couleurs.attenue,
                    fontSize = 13.sp,
                    lineHeight = 16.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            actualiser?.invoke()
        }
        // With no sellers, neither the bar nor the rows are drawn, but "Toute l'équipe" below
        // still appears if a person is selected.
        if (lignes.isEmpty()) {
            Text(
                text = "Personne n'a encore vendu sur cette période.",
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                color = couleurs.attenue,
                fontSize = 13.5.sp,
                lineHeight = 17.sp,
            )
        } else {
            BarreDesParts(lignes, personne, 30.dp, surPersonne, Modifier.padding(horizontal = 6.dp))
            Column(
                modifier = Modifier.padding(horizontal = 2.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Selection matches on nom, so rows sharing a name highlight together; tapping a
                // row passes its name, not a toggle.
                for (periode in lignes) {
                    // Quand une personne est choisie, les autres lignes sont atténuées.
                    LigneVendeur(
                        periode,
                        periode.nom == personne,
                        personne != null && periode.nom != personne,
                        nouvelles(periode.nom),
                        devise,
                    ) { surPersonne(periode.nom) }
                }
            }
        }
        // Passing null clears the selection, which also removes this button.
        if (personne != null) {
            BoutonCarte("Toute l'équipe", Modifier.padding(start = 6.dp, bottom = 4.dp)) {
                surPersonne(null)
            }
        }
        if (surReplier != null) {
            // Clip comes before clickable so the ripple stays rounded; the inner padding and 40 dp
            // minimum height enlarge the tap area.
            Text(
                text = "Replier ▴",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 4.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Replier la carte") { surReplier() }
                    .heightIn(min = 40.dp)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = couleurs.or,
                fontSize = 14.sp,
                lineHeight = 17.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
