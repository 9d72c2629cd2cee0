package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.IcFlecheEntree
import tg.milawe.geze.ui.composants.IcFlecheSortie
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * The "tnum" feature gives every digit the same width, so amounts on stacked flow lines stay
 * aligned and don't shift as values change.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

// One labelled flow line with its arrow icon and its amount, or its masked amount.
@Composable
private fun LigneFlux(libelle: String, montant: Long, couleur: Color, entree: Boolean, etat: AnalyseEtat) {
    val couleurs = GezeTheme.couleurs
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(couleur.copy(alpha = 0.13f)),
            contentAlignment = Alignment.Center,
        ) {
            if (entree) IcFlecheEntree(Modifier.size(14.dp), couleur) else IcFlecheSortie(Modifier.size(14.dp), couleur)
        }
        Spacer(Modifier.width(10.dp))
        // Weight 1 makes the label take all free width, pushing the amount to the row's right
        // edge.
        Text(libelle, Modifier.weight(1f), color = couleurs.attenue, fontSize = 13.sp)
        // When masked, the slot count still comes from the amount and currency via fentesPour.
        if (etat.masque) {
            MasqueFentes(couleur, 14.dp, fentesPour(montant, etat.devise))
        } else {
            Text(formatMontant(montant, etat.devise), color = couleur, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold, style = chiffresTab)
        }
    }
}
