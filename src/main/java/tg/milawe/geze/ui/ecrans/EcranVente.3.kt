package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneBrouillon
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.Tactile
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * One basket row showing the name and line total, then quantity × unit price and a − / quantity /
 * + stepper. The callbacks only report taps; the caller changes the line.
 */
@Composable
private fun LignePanier(
    ligne: LigneBrouillon,
    devise: Devise,
    peutChangerPrix: Boolean,
    tactile: Tactile,
    surMoins: () -> Unit,
    surPlus: () -> Unit,
    surQuantite: () -> Unit,
    surPrix: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight here lets a long designation shrink and ellipsize, so the total on the
            // right keeps its full width.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The inner weight keeps the "libre" badge at full size next to a truncated name.
                Text(
                    ligne.designation,
                    modifier = Modifier.weight(1f),
                    color = couleurs.encre,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Ligne saisie à la main, sans article du catalogue.
                if (ligne.articleId == null) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "libre",
                        modifier = Modifier
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(99.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = couleurs.attenue,
                        fontSize = 9.sp,
                        letterSpacing = 0.5.sp,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            // Tabular figures keep totals aligned from row to row.
            Text(
                formatMontant(ligne.total, devise),
                color = couleurs.encre,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                style = TextStyle(fontFeatureSettings = "tnum"),
            )
        }

        Spacer(Modifier.height(3.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Le prix unitaire n'est cliquable que si le prix peut être changé.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .then(if (peutChangerPrix) Modifier.clickable { surPrix() } else Modifier)
                    .padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The " · " separator is added only when "modifier" follows it. A fixed-price row
                // reads "3 × price" with no trailing dot.
                Text(
                    "${ligne.quantite} × ${formatMontant(ligne.prixUnitaire, devise)}" +
                        if (peutChangerPrix) " · " else "",
                    color = couleurs.attenue,
                    fontSize = 11.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                if (peutChangerPrix) {
                    Text(
                        "modifier",
                        color = couleurs.or,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // The clip bounds the stepper buttons to the rounded border.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This label is the button's spoken name. It switches at the same quantite <= 1
                // threshold as the haptic, so both describe removal at the same moment.
                val libelleMoins = if (ligne.quantite <= 1) "Retirer ${ligne.designation} du panier"
                else "Un ${ligne.designation} de moins"
                BoutonStepper("−", libelleMoins) {
                    // At quantity 1 or less, minus removes the line, so it gets ticFerme instead
                    // of the plain tic. The check runs before surMoins, so it reads the quantity
                    // from before the change.
                    if (ligne.quantite <= 1) tactile.ticFerme() else tactile.tic()
                    surMoins()
                }
                Box(Modifier.width(1.dp).height(40.dp).background(couleurs.ligne))
                // The spoken name includes the current count, for example "Combien de … — 3". A
                // tap opens quantity entry through surQuantite.
                Box(
                    modifier = Modifier
                        .height(40.dp)
                        .background(couleurs.fond)
                        .clicNomme("Combien de ${ligne.designation} — ${ligne.quantite}") { surQuantite() }
                        .padding(horizontal = 13.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        ligne.quantite.toString(),
                        color = couleurs.encre,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        style = TextStyle(fontFeatureSettings = "tnum"),
                    )
                }
                Box(Modifier.width(1.dp).height(40.dp).background(couleurs.ligne))
                BoutonStepper("+", "Un ${ligne.designation} de plus") {
                    tactile.tic()
                    surPlus()
                }
            }
        }
    }
}
