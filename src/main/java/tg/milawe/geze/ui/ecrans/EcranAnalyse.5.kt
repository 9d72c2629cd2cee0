package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Repere
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

private fun graphiqueTendanceValue(state: MutableState<Int?>): Int? = state.value

// Sélectionne la barre i, ou la désélectionne si elle l'était déjà
private fun graphiqueTendanceSelect(i: Int, state: MutableState<Int?>) {
    // Tapping the bar that is already selected passes null, which clears the selection.
    graphiqueTendanceValue(state).let { if (it == i) null else i }.also {
        setGraphiqueTendanceState(state, it)
    }
}

// Une barre du graphique de flux
@Composable
private fun BarreFlux(
    montant: Long,
    maxi: Long,
    couleur: Color,
    actuel: Boolean,
    modifier: Modifier = Modifier,
) {
    // Height is the amount's share of the largest bar, kept between 3% and 100%. A zero amount
    // still shows a visible sliver. For example, 500 against 2000 fills 25%.
    Box(
        modifier
            .fillMaxHeight((montant.toFloat() / maxi).coerceIn(0.03f, 1f))
            .clip(RoundedCornerShape(2.dp))
            .background(couleur.copy(alpha = if (actuel) 1f else 0.45f)),
    )
}

// Encadré de comparaison avec le repère
@Composable
private fun CarteRepere(etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    // A custom range takes precedence over the granularity, so the comparison is against the
    // preceding span of equal length.
    val quand = when {
        etat.plage != null -> "Sur la période d'avant, aussi longue,"
        else -> when (etat.granularite) {
            Granularite.JOUR -> "Hier,"
            Granularite.SEMAINE -> "La semaine dernière, à la même avancée,"
            Granularite.MOIS -> "Le mois dernier, au même jour,"
            Granularite.ANNEE -> "L'an dernier,"
        }
    }
    // When no verdict is returned for these amounts, the card is not drawn at all.
    val verdict = Repere.verdict(etat.sorties, etat.comparaisonPrecedente) ?: return
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(c.or.copy(alpha = 0.08f))
            .border(1.dp, c.or.copy(alpha = 0.25f), RoundedCornerShape(14.dp))
            .padding(horizontal = 13.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The sentence opens with the period phrase, then the earlier amount, then the verdict's
        // wording.
        Text(
            "$quand vous étiez à " +
                    "${formatMontant(etat.comparaisonPrecedente, etat.devise)}. " +
                    Repere.phrase(verdict),
            fontSize = 12.sp,
            lineHeight = 17.sp,
            color = c.encre2,
        )
    }
}
