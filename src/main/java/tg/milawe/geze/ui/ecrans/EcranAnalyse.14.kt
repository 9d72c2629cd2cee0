package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Repere
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.AnalyseParking
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.theme.GezeTheme

/** Sorties d'engins du parking, lues face à la période d'avant ; rien n'est affiché sans verdict. */
@Composable
private fun CarteRepereParking(parking: AnalyseParking, etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    // A set plage takes priority over the granularity, since the compared span is then the
    // preceding one of equal length.
    val periode = if (etat.plage != null) "Sur la période d'avant, aussi longue,"
        else when (etat.granularite) {
            Granularite.JOUR -> "Hier,"
            Granularite.SEMAINE -> "La semaine dernière, à la même avancée,"
            Granularite.MOIS -> "Le mois dernier, au même jour,"
            Granularite.ANNEE -> "L'an dernier,"
        }
    // When Repere.verdict gives null, the card returns before the Row is emitted, so no empty
    // frame is drawn.
    val verdict = Repere.verdict(parking.sorties, parking.sortiesPrecedentes) ?: return
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(c.or.copy(alpha = 0.08f))
            .border(1.dp, c.or.copy(alpha = 0.25f), RoundedCornerShape(14.dp))
            .padding(horizontal = 13.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // French puts 0 and 1 in the singular, hence <= 1 rather than == 1; for example 0 gives "0
        // engin était sorti".
        val sorties = if (parking.sortiesPrecedentes <= 1) "${parking.sortiesPrecedentes} engin était sorti"
            else "${parking.sortiesPrecedentes} engins étaient sortis"
        // The period wording ends with a comma so it runs straight into the count.
        Text("$periode $sorties. ${Repere.phraseEngins(verdict)}", color = c.encre2, fontSize = 12.sp, lineHeight = 17.sp)
    }
}
