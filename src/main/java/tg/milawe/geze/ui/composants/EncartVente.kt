/*
 * Draws a rounded card summarising one sale in Compose: a header with the item count, one row per
 * sale line, then a discount row when there is one. The card is clickable, and shows its "see
 * ticket" link, only when surVoir is non-null. Every amount goes through formatMontant with the
 * given currency and uses tabular digits.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.ResumeVente
import tg.milawe.geze.ui.theme.GezeTheme

/** Chiffres tabulaires : les montants restent alignés d'une ligne à l'autre. */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

/** Encart résumant une vente ([tg.milawe.geze.ui.ResumeVente]) : l'encart énumère les
 *  lignes, avec `montants tabulaires`, puis la remise éventuelle.
 *  Optionnellement cliquable (ouvre le ticket de la vente). */
@Composable
fun EncartVente(vente: ResumeVente, devise: Devise, surVoir: (() -> Unit)?, modifier: Modifier = Modifier) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(couleurs.or.copy(alpha = 0.09f))
            .then(if (surVoir != null) Modifier.clickable { surVoir() } else Modifier)
            .padding(horizontal = 13.dp, vertical = 12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (vente.lignes.size == 1) "1 article vendu" else "${vente.lignes.size} articles vendus",
                Modifier.weight(1f),
                color = couleurs.encre, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
            // The link text follows the same null check as the clickable modifier, so it never
            // shows on a card that cannot be tapped.
            if (surVoir != null) {
                Text("Voir le ticket", color = couleurs.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        for (ligne in vente.lignes) {
            Spacer(Modifier.height(7.dp))
            // Nom (coupé si besoin), quantité × prix si plus d'une unité, puis le total de la ligne.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted name takes the leftover width, which pushes the amounts to the
                // right edge.
                Text(ligne.designation, Modifier.weight(1f), color = couleurs.encre, fontSize = 12.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.width(8.dp))
                // Example: quantite 3 at prixUnitaire 500 shows "3 × 500", then a line total of
                // 1500 (both formatted). A single unit shows only the total.
                if (ligne.quantite > 1) {
                    Text("${ligne.quantite} × ${formatMontant(ligne.prixUnitaire, devise)}", color = couleurs.attenue, fontSize = 11.5.sp, style = chiffresTab)
                    Spacer(Modifier.width(10.dp))
                }
                Text(formatMontant(ligne.quantite * ligne.prixUnitaire, devise),
                    color = couleurs.encre, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, style = chiffresTab)
            }
        }
        // A zero or negative remise hides the row.
        if (vente.remise > 0L) {
            Spacer(Modifier.height(7.dp))
            Row(verticalAlignment = Alignment.Top) {
                Text("Remise", Modifier.weight(1f), color = couleurs.sortie, fontSize = 12.5.sp)
                // A minus sign is put before the formatted positive remise, so the discount reads
                // as a deduction.
                Text("\u2212${formatMontant(vente.remise, devise)}", color = couleurs.sortie, fontSize = 12.5.sp, style = chiffresTab)
            }
        }
    }
}
