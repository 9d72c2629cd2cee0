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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.VendeurDeLaPeriode
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

private val ECRIT = Color.White

/**
 * White at 76 % opacity, used for secondary lines under the main white text.
 */
private val ECRIT_DOUX = Color.White.copy(alpha = 0.76f)

/** Bord et chevron de la carte choisie. */
private val OR_CHOISI = Color(0xFFD8B45E)

/** Ligne d'un vendeur : rond, nom, tickets, montants et chevron. */
@Composable
private fun LigneVendeur(
    periode: VendeurDeLaPeriode,
    choisie: Boolean,
    pale: Boolean,
    nouvelles: Int,
    devise: Devise,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val personne = couleursDe(periode.teinte)
    val libelle = if (periode.estMoi) "Vous" else periode.nom
    // Modifier order matters. Clip comes before background so the fill takes the rounded corners.
    // Padding comes after clickable so the padded edge still responds to taps. The alpha at the
    // top fades the whole card, border and chevron included.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .alpha(if (pale) 0.55f else 1f)
            .clip(RoundedCornerShape(14.dp))
            .background(personne.cadre)
            .border(2.5.dp, if (choisie) OR_CHOISI else Color.Transparent, RoundedCornerShape(14.dp))
            .semantics {
                // The label is used here too, so screen readers say "Vous" for the user's own row
                // instead of their name.
                contentDescription = "Voir les tickets de $libelle"
                selected = choisie
            }
            .clickable(onClickLabel = "Voir ses tickets", onClick = { surClic() })
            .padding(start = 10.dp, top = 8.dp, end = 6.dp, bottom = 8.dp),
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        RondPersonne(periode, personne, 42, true)
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives this column only the width left after the amounts column, so names and
        // credit text get cut short before the amounts do.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without fill = false a short name would stretch and push the badge to the far
                // end. The weight still lets a long name shrink and end in an ellipsis, so the
                // badge stays visible.
                Text(
                    libelle,
                    Modifier.weight(1f, fill = false),
                    color = ECRIT,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The badge is shown only when the count is positive. Exactly 1 takes the
                // singular.
                if (nouvelles > 0) {
                    Spacer(Modifier.width(7.dp))
                    Text(
                        if (nouvelles == 1) "1 nouvelle" else "$nouvelles nouvelles",
                        Modifier
                            .clip(RoundedCornerShape(5.dp))
                            .background(couleurs.carteOr)
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(0xFF17140F),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 12.5.sp,
                        maxLines = 1,
                        style = TextStyle(
                            // Texte centré dans la hauteur de ligne, rognée des deux côtés.
                            lineHeightStyle = LineHeightStyle(
                                LineHeightStyle.Alignment.Center,
                                LineHeightStyle.Trim.Both,
                            ),
                        ),
                    )
                }
            }
            // Only exactly 1 is singular. Zero reads "0 tickets".
            Text(
                if (periode.nbTickets == 1) "1 ticket" else "${periode.nbTickets} tickets",
                color = ECRIT_DOUX,
                fontSize = 12.5.sp,
                lineHeight = 15.5.sp,
                maxLines = 1,
            )
            // The credit line appears only when the credit amount is above zero.
            if (periode.credit > 0) {
                Text(
                    "dont ${formatMontant(periode.credit, devise)} à crédit",
                    color = ECRIT_DOUX,
                    fontSize = 12.5.sp,
                    lineHeight = 15.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Tabular figures give every digit the same width, so amounts in stacked rows line up
            // and do not shift as values change.
            Text(
                formatMontant(periode.vendu, devise),
                color = ECRIT,
                fontSize = 16.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.5.sp,
                maxLines = 1,
                style = TextStyle(
                    fontFeatureSettings = "tnum",
                ),
            )
            Text(
                partLue(periode),
                color = ECRIT_DOUX,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 15.5.sp,
                maxLines = 1,
            )
        }
        Spacer(Modifier.width(4.dp))
        // The chevron turns the same gold as the border when the card is chosen.
        IcChevron(Modifier.size(18.dp), if (choisie) OR_CHOISI else Color.White.copy(alpha = 0.7f))
    }
}
