package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.ui.composants.VignetteInitiales
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// One line of a restock order, with its quantity and unit price controls.
@Composable
private fun LigneDuReappro(
    nom: String,
    reappro: LigneReappro,
    devise: Devise,
    onQuantite: (Int) -> Unit,
    onPrix: (Long) -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 5.dp)
            .clip(RoundedCornerShape(13.dp)).background(GezeTheme.couleurs.surface)
            .border(1.dp, GezeTheme.couleurs.ligne, RoundedCornerShape(13.dp))
            .padding(11.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            VignetteInitiales(nom)
            Spacer(Modifier.width(9.dp))
            Text(
                nom, Modifier.weight(1f),
                color = GezeTheme.couleurs.encre, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            // Clamped so the quantity never goes below 0. Pressing minus at 0 sends 0 again.
            Pastille("−") { onQuantite(maxOf(0, reappro.quantite - 1)) }
            Box(Modifier.padding(horizontal = 6.dp)) {
                // A quantity of 0 shows as an empty field. Typed values below 1 are dropped, so
                // only the minus button can bring the quantity down to 0.
                ChampMontant(
                    valeur = if (reappro.quantite == 0) "" else reappro.quantite.toString(),
                    suffixe = "",
                    onChange = { q -> if (q >= 1) onQuantite(q.toInt()) },
                    largeur = 62.dp,
                    entier = true,
                )
            }
            // No upper bound is applied here.
            Pastille("+") { onQuantite(reappro.quantite + 1) }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Prix payé à l'unité", Modifier.weight(1f), color = GezeTheme.couleurs.attenue, fontSize = 11.5.sp)
            // A price of 0 shows as an empty field. Typed values go to onPrix unfiltered, unlike
            // the quantity field.
            ChampMontant(
                valeur = if (reappro.prixUnitaire == 0L) "" else reappro.prixUnitaire.toString(),
                onChange = onPrix, suffixe = devise.symbole,
            )
        }
        Spacer(Modifier.height(4.dp))
        // Int quantity times Long price gives a Long total. For example, 3 × 250 gives 750, and
        // both amounts go through formatMontant.
        Text(
            "${reappro.quantite} × ${formatMontant(reappro.prixUnitaire, devise)} = ${formatMontant(reappro.quantite * reappro.prixUnitaire, devise)}",
            color = GezeTheme.couleurs.attenue, fontSize = 11.sp,
        )
    }
}
