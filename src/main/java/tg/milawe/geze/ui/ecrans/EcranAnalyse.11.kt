package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.tailleQuiTient
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Tabular figures give every digit the same width, so amounts line up and don't shift as digits
 * change.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

/** Un montant en grand avec un libellé discret. */
@Composable
private fun ColonneParking(valeur: String, libelle: String, modifier: Modifier) {
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = valeur,
            color = c.encre,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = chiffresTab,
        )
        Text(text = libelle, color = c.attenue, fontSize = 10.sp)
    }
}

/**
 * Colonne « Encaissé » : le montant en doré, ou la rangée de fentes du masque.
 *
 * La taille du montant s'ajuste à la largeur disponible.
 */
@Composable
private fun ColonneEncaisse(etat: AnalyseEtat, montant: Long, modifier: Modifier) {
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (etat.masque) {
            // The mask replaces only the amount; the label below is always shown.
            MasqueFentes(couleur = c.or, epaisseurTrait = 16.dp, fentes = fentesPour(montant, etat.devise))
        } else {
            val texte = formatMontant(montant, etat.devise)
            val mesureur = rememberTextMeasurer()
            // The measured style must match the drawn style (tabular, bold), or the chosen size
            // could still overflow.
            val teinte = LocalTextStyle.current.merge(chiffresTab)
                .copy(fontWeight = FontWeight.Bold)
            BoxWithConstraints {
                // Pixels, the same unit as the measured width below.
                val largeur = constraints.maxWidth
                val densite = LocalDensity.current

                // Taille de police qui tient dans la largeur disponible, mesurée sur une seule ligne.
                val taille = remember(texte, largeur, densite, teinte) {
                    // The lambda turns a candidate size in sp into a single-line pixel width.
                    // softWrap false stops wrapping from hiding the overflow.
                    tailleQuiTient(largeur, plafond = 19, plancher = 11, mesure = {
                        mesureur.measure(texte, teinte.copy(fontSize = it.sp),
                            softWrap = false, maxLines = 1).size.width
                    })
                }

                // The explicit fontSize overrides the style's size, so the drawn size is the
                // measured one.
                Text(
                    text = texte,
                    color = c.or,
                    fontSize = taille.sp,
                    softWrap = false,
                    maxLines = 1,
                    style = teinte,
                )
            }
        }
        Text(text = "Encaissé", color = c.attenue, fontSize = 10.sp)
    }
}

/** Séparation verticale entre les colonnes du parking. */
@Composable
private fun FiletParking() {
    val c = GezeTheme.couleurs
    Box(Modifier.width(1.dp).height(30.dp).background(c.ligne))
}
