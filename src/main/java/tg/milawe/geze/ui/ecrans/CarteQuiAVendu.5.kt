package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.VendeurDeLaPeriode
import tg.milawe.geze.ui.theme.GezeTheme

private val HAUTEUR_BARRE_LARGE = 20.dp
private val HAUTEUR_BARRE_REPOS = 12.dp

/**
 * La part de chacun dessinée en un trait horizontal : sa largeur est son poids dans le
 * chiffre, sa couleur son équipe. On y tape pour voir ses tickets.
 */
@Composable
private fun BarreDesParts(
    lignes: List<VendeurDeLaPeriode>,
    personne: String?,
    hauteur: Dp,
    surPersonne: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(hauteur),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight() rejects zero or negative values, so sellers with nothing sold are dropped
        // before layout. An empty or all-zero list leaves an empty row.
        lignes.filter { it.vendu > 0 }.forEach { vendeuse ->
            val laEnEvidence = vendeuse.nom == personne
            // La part mise en évidence s'épaissit.
            val epaisseur by animateDpAsState(
                targetValue = if (laEnEvidence) HAUTEUR_BARRE_LARGE else HAUTEUR_BARRE_REPOS,
                label = "part",
            )
            // The width is shared in proportion to the amount sold. With 300 and 100, the parts
            // get 3/4 and 1/4 of the width left after the 2.dp gaps.
            Box(
                modifier = Modifier
                    .weight(vendeuse.vendu.toFloat())
                    .fillMaxHeight()
                    .semantics {
                        contentDescription =
                            "${if (vendeuse.estMoi) "Vous" else vendeuse.nom} : ${partLue(vendeuse)}"
                    }
                    .clickable(onClickLabel = "Voir ses tickets") {
                        // The name is passed back and later matched against personne, so sellers
                        // sharing a name are highlighted together.
                        surPersonne(vendeuse.nom)
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The trait is centred in a cell that fills the row, so it thickens both ways. A
                // hauteur under 20.dp caps that growth.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(epaisseur)
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            couleursDe(vendeuse.teinte).trait.copy(
                                // On désigne qui l'on met en évidence en éteignant les autres.
                                alpha = if (personne == null || laEnEvidence) 1f else 0.45f
                            )
                        ),
                )
            }
        }
    }
}
