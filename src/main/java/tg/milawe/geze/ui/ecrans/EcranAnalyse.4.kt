package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.UniteRythme
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Chiffres à chasse fixe, pour que les montants restent alignés.
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

/**
 * La tendance sur ces mois — deux barres par mois (Entré, Sorti),
 * le mois en cours mis en avant.
 */
@Composable
private fun GraphiqueTendance(etat: AnalyseEtat) {
    val couleurs = GezeTheme.couleurs
    val hauteurGraphique = 110.dp
    // Mois touché — oublié quand le graphique change.
    val choisi = remember(etat.chart) { mutableStateOf<Int?>(null) }

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Les barres — chaque mois est une cible de toucher.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(hauteurGraphique),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The chart must not be empty here, because maxOf has no value for an empty list. One
            // shared max scales every bar, so heights compare across months. For example, Entré
            // 300 and Sorti 500 as the largest pair give max = 500. coerceAtLeast(1) keeps the
            // scale at least 1 when every amount is 0.
            val max = etat.chart.maxOf { maxOf(it.entrees, it.sorties) }.coerceAtLeast(1)
            etat.chart.forEachIndexed { index, mois ->
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (choisi.value == index) couleurs.choisi else Color.Transparent)
                        .clicNomme("Les chiffres de ${mois.libelle}") {
                            // Touching never clears the choice. Only a chart change brings it back
                            // to null.
                            choisi.value = index
                        }
                        .padding(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // A touched month is highlighted like the current one, so two pairs can stand
                    // out at once.
                    val courant = mois.actuel || choisi.value == index
                    BarreFlux(mois.entrees, max, couleurs.entree, courant, Modifier.weight(1f))
                    BarreFlux(mois.sorties, max, couleurs.sortie, courant, Modifier.weight(1f))
                }
            }
        }
        Spacer(Modifier.height(6.dp))

        // Les mois, alignés sous chaque paire — le mois courant en or gras.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The spacing (5.dp) and weight(1f) match the bar row, so each label stays under its
            // pair. Keep both rows in step.
            etat.chart.forEach { mois ->
                Text(
                    text = mois.libelle,
                    modifier = Modifier.weight(1f),
                    color = if (mois.actuel) couleurs.or else couleurs.attenue,
                    fontSize = 9.sp,
                    fontWeight = when {
                        mois.actuel -> FontWeight.Bold
                        else -> FontWeight.Normal
                    },
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Les chiffres du mois touché — à défaut, ceux du dernier mois en cours.
        (choisi.value?.let { etat.chart.getOrNull(it) }
            ?: etat.chart.lastOrNull { it.actuel })?.let { mois ->
            Spacer(Modifier.height(8.dp))
            // Shown only if a month is touched or some month is current. getOrNull covers an index
            // past the end, and with several current months the last one wins.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = mois.libelle,
                    color = couleurs.encre,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Masking hides only the amounts. The month name and the hint stay visible.
                if (etat.masque) {
                    Text(
                        text = "Montants masqués — touchez l'œil pour les voir.",
                        color = couleurs.attenue,
                        fontSize = 12.sp,
                    )
                } else {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The sign appears only above zero, so 0 shows bare. Sorti uses the minus
                        // sign "−", not a hyphen.
                        Text(
                            text = "Entré " + (if (mois.entrees > 0) "+" else "") + formatMontant(mois.entrees, etat.devise),
                            color = couleurs.entree,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            style = chiffresTab,
                        )
                        Text(
                            text = "Sorti " + (if (mois.sorties > 0) "−" else "") + formatMontant(mois.sorties, etat.devise),
                            color = couleurs.sortie,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            style = chiffresTab,
                        )
                    }
                }
                // The hint shows only until the first touch, because choisi is null only before
                // that.
                if (choisi.value == null) {
                    Text(
                        text = "Touchez une barre pour voir ses chiffres.",
                        color = couleurs.attenue,
                        fontSize = 11.5.sp,
                    )
                }
            }
        }

        // Le rythme du moment.
        etat.rythme?.let { rythme ->
            Spacer(Modifier.height(10.dp))
            val montant = formatMontant(rythme.montant, etat.devise)
            // The when covers every UniteRythme, so a new unit needs its own wording here.
            val rythmeTexte = "Rythme : " + montant + " / " + when (rythme.unite) {
                UniteRythme.JOUR -> "jour"
                UniteRythme.SEMAINE -> "semaine"
                UniteRythme.MOIS -> "mois"
            }
            Text(
                text = rythmeTexte,
                color = couleurs.attenue,
                fontSize = 11.sp,
                style = chiffresTab,
            )
        }

        // La durée moyenne de stationnement.
        etat.bilanParking?.dureeMoyenneMinutes?.let { minutes ->
            Spacer(Modifier.height(10.dp))
            // minutes * 60000 gives milliseconds, so 45 min becomes 2 700 000.
            Text(
                text = "Ils restent " + Tarifs.duree(0, minutes * 60000).texte() + " en moyenne",
                color = couleurs.attenue,
                fontSize = 11.sp,
                style = chiffresTab,
            )
        }
    }
}
