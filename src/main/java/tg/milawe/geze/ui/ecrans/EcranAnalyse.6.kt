package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.RepartitionCat
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Tabular figures so that amounts line up in columns.
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

@Composable
private fun LigneCategorie(cat: RepartitionCat, etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp).fillMaxWidth()
            .clip(RoundedCornerShape(13.dp)).background(c.fond).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RondCategorie(cat.icone, 38.dp)
        Spacer(Modifier.width(11.dp))
        // Weight gives this column whatever width the icon and percentage leave.
        Column(Modifier.weight(1f)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(cat.nom, fontSize = 12.5.sp, color = c.encre)
                Text(formatMontant(cat.montant, etat.devise), fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, color = c.encre, style = chiffresTab)
            }
            Spacer(Modifier.height(5.dp))
            // A 99 dp radius on a 4 dp height gives fully rounded ends.
            Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(99.dp)).background(c.ligne)) {
                // The fraction is clamped so the fill stays inside the track: 1.2 fills it fully,
                // and a negative value draws nothing.
                Box(Modifier.fillMaxWidth(cat.fraction.coerceIn(0f, 1f)).height(4.dp).clip(RoundedCornerShape(99.dp)).background(c.sortie.copy(alpha = 0.65f)))
            }
        }
        Spacer(Modifier.width(10.dp))
        // toInt truncates rather than rounds, and the value is not clamped like the bar, so 0.256
        // shows "25 %" and 1.2 shows "120 %". The minimum width keeps the percentages aligned from
        // row to row.
        Text("${(cat.fraction * 100).toInt()} %", fontSize = 11.sp, color = c.attenue,
            modifier = Modifier.widthIn(min = 34.dp), textAlign = TextAlign.End, maxLines = 1)
    }
}
