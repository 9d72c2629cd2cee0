package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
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
import tg.milawe.geze.ui.ChiffreBref
import tg.milawe.geze.ui.TonBref
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Les chiffres en bref d'un rapport, côte à côte, chacun dans sa colonne.
@Composable
fun EnBref(chiffres: List<ChiffreBref>, devise: Devise) {
    val couleurs = GezeTheme.couleurs
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // An empty list draws an empty row.
        chiffres.forEach { bref ->
            val texte = if (!bref.montant) {
                // Figures that are not amounts show the bare number, with no currency or sign.
                bref.valeur.toString()
            } else when {
                // Only values above zero get "+". Zero and negatives are passed to formatMontant
                // unchanged.
                bref.ton == TonBref.ENTREE && bref.valeur > 0 -> "+" + formatMontant(bref.valeur, devise)
                // A positive SORTIE value is shown with the minus sign U+2212 in front. Zero and
                // negative values get no added prefix.
                bref.ton == TonBref.SORTIE && bref.valeur > 0 -> "\u2212" + formatMontant(bref.valeur, devise)
                bref.ton == TonBref.NET && bref.valeur > 0 -> "+" + formatMontant(bref.valeur, devise)
                else -> formatMontant(bref.valeur, devise)
            }
            // Couleur selon le ton ; NET et DU dépendent du signe de la valeur,
            // le reste est en encre.
            val couleurMontant = when (bref.ton) {
                TonBref.ENTREE -> couleurs.entree
                // A NET of zero takes the entree colour, while a DU of zero stays in ink.
                TonBref.NET -> if (bref.valeur >= 0) couleurs.entree else couleurs.sortie
                TonBref.DU -> if (bref.valeur > 0) couleurs.sortie else couleurs.encre
                else -> couleurs.encre
            }
            // weight(1f) splits the row into equal columns whatever the text length. For example,
            // three figures each get a third of the width left after the two 8 dp gaps.
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(couleurs.fond2)
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Le mot ne se replie jamais sur deux lignes.
                Text(
                    bref.mot, fontSize = 11.5.sp, color = couleurs.attenue,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Le montant rétrécit pour tenir sur une ligne dans sa colonne.
                BasicText(
                    texte,
                    style = LocalTextStyle.current.merge(
                        TextStyle(
                            color = couleurMontant, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            fontFeatureSettings = "tnum",
                        )
                    ),
                    autoSize = TextAutoSize.StepBased(maxFontSize = 15.sp, minFontSize = 10.sp, stepSize = 0.5.sp),
                    maxLines = 1,
                )
            }
        }
    }
}
