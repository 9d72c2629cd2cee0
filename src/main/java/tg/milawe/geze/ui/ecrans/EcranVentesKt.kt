package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Inventory
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import tg.milawe.geze.ui.VentesEtat
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeColors

// This part of the sales screen builds the summary area: the amount or the masked
// placeholder, the three entry buttons, the search button and the ticket counts.
// Uses EntreeRonde, which is declared elsewhere in this file.
@Composable
private fun AnimatedVisibilityScope.EcranVentesContent(
    couleurs: GezeColors,
    masque: Boolean,
    montant: Long,
    etat: VentesEtat,
    onArticles: () -> Unit,
    onClients: () -> Unit,
    onStock: () -> Unit,
    enRecherche: Boolean,
    onRequeteRecherche: (String) -> Unit,
    rechercheOuverte: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Both branches take weight(1f), so the amount or the placeholder fills the free width
            // and the buttons stay at the right edge either way.
            if (masque) MasqueFentes(couleurs.carteOr, 20.dp, 5, Modifier.weight(1f).masquerAuxLecteurs(true))
            else Text(
                text = formatMontant(montant, etat.devise),
                modifier = Modifier.weight(1f),
                color = couleurs.carteOr,
                fontSize = 23.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                style = TextStyle(fontFeatureSettings = "tnum"),
            )
            Spacer(Modifier.width(12.dp))
            EntreeRonde("Articles", onArticles) { Icon(Icons.Outlined.Inventory2, contentDescription = null) }
            Spacer(Modifier.width(7.dp))
            EntreeRonde("Clients", onClients) { Icon(Icons.Outlined.Groups, contentDescription = null) }
            Spacer(Modifier.width(7.dp))
            EntreeRonde("Stock", onStock) { Icon(Icons.Outlined.Inventory, contentDescription = null) }
            Spacer(Modifier.width(7.dp))
            // The loupe icon has no description of its own, so this label carries it and changes
            // with the search state.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (enRecherche) couleurs.carteOr else Color.Transparent)
                    .border(1.dp, if (enRecherche) couleurs.carteOr else couleurs.carteLigne, RoundedCornerShape(10.dp))
                    .semantics { contentDescription = if (enRecherche) "Fermer la recherche" else "Rechercher" }
                    .clickable {
                        // Closing clears the query before hiding the field, so results do not stay
                        // filtered once search is closed. Opening only shows the field and leaves
                        // the query as it was.
                        if (enRecherche) {
                            onRequeteRecherche("")
                            rechercheOuverte.value = false
                        } else rechercheOuverte.value = true
                    },
                contentAlignment = Alignment.Center,
            ) {
                // When searching, the box fills with carteOr, so the icon switches to blocPlein to
                // stay visible on it.
                IcLoupe(
                    Modifier.size(16.dp),
                    if (enRecherche) couleurs.blocPlein else couleurs.carteInk,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Le comparatif à la réf. — un point (·) et non un simple espace
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Zero and one get their own wording; for example 3 gives "3 tickets". Any other
            // count, even a negative one, falls to the plural form.
            Text(
                text = when (etat.chiffres.nbVentes) {
                    0 -> "Aucun ticket"
                    1 -> "1 ticket"
                    else -> "${etat.chiffres.nbVentes} tickets"
                },
                color = couleurs.carteAttenue,
                fontSize = 12.sp,
            )
            // The separator and the percentage appear only when ecartPourcent is not null.
            etat.chiffres.ecartPourcent?.let { ecart ->
                // L'écart tient sur une ligne, tronqué par une ellipse s'il est trop long
                Text(
                    text = " \u00B7 ",
                    color = couleurs.carteAttenue,
                    fontSize = 12.sp,
                )
                // Zero counts as "+". A negative value shows the U+2212 minus sign before its
                // absolute value, for example -12 gives "−12 %" followed by the repereAvant text.
                Text(
                    text = "${if (ecart >= 0) "+" else "\u2212"}${abs(ecart)} % ${repereAvant(etat.fenetre, etat.plage != null)}",
                    modifier = Modifier.weight(1f),
                    color = couleurs.carteOr,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // A 1 dp divider under the summary, in the same colour as the search button's idle border.
        Box(Modifier.fillMaxWidth().height(1.dp).background(couleurs.carteLigne))
        Spacer(Modifier.height(10.dp))
    }
}
