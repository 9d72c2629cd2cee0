package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.tailleQuiTient
import tg.milawe.geze.ui.composants.IcFlecheEntree
import tg.milawe.geze.ui.composants.IcFlecheSortie
import tg.milawe.geze.ui.theme.GezeTheme

// Monthly statistic pill: a coloured arrow icon, its label and a signed amount.

private val chiffresTabulaires = TextStyle(fontFeatureSettings = "tnum")

// --------------------------- Primitifs ---------------------------

@Composable
private fun StatMois(
    libelle: String,
    montant: Long,
    positif: Boolean,
    etat: AccueilEtat,
    modifier: Modifier = Modifier,
) {
    val c = GezeTheme.couleurs
    // One tint colours the pill background, the icon square and the amount, so all three follow
    // the sign.
    val teinte = if (positif) c.entree else c.sortie
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(99.dp))
            .background(teinte.copy(alpha = 0.10f))
            .padding(start = 6.dp, top = 5.dp, end = 11.dp, bottom = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(20.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(teinte.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            if (positif) IcFlecheEntree(Modifier.size(11.dp), teinte)
            else IcFlecheSortie(Modifier.size(11.dp), teinte)
        }
        Spacer(Modifier.width(6.dp))
        // Kept to a single line so the label never wraps inside the pill.
        Text(libelle, color = c.attenue, fontSize = 12.sp, softWrap = false, maxLines = 1)
        Spacer(Modifier.width(5.dp))
        // Taille de police bornée à la place dispo.
        val montantMois = "${if (positif) "+" else "\u2212"}${formatMontant(montant, etat.devise)}"
        val mesureur = rememberTextMeasurer()
        BoxWithConstraints(contentAlignment = Alignment.CenterStart) {
            // In pixels, the same unit as the measured width the lambda below returns.
            val largeurDispo = constraints.maxWidth
            // Measuring runs again only when the amount, the available width or the measurer
            // change, not on every recomposition.
            val taille = remember(montantMois, largeurDispo, mesureur) {
                // The lambda must style the text exactly as the Text below draws it, bold with
                // tabular figures, or the measured width would not match what is shown.
                tailleQuiTient(largeurDispo, 13, 9) { sp ->
                    mesureur.measure(
                        text = montantMois,
                        style = chiffresTabulaires.copy(
                            fontSize = sp.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    ).size.width
                }
            }
            Text(
                text = montantMois,
                color = teinte,
                fontSize = taille.sp,
                fontWeight = FontWeight.Bold,
                softWrap = false,
                maxLines = 1,
                style = chiffresTabulaires,
            )
        }
    }
}
