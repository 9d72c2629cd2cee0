package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.BilanArticles
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Footer block that lists the discounts, the total sold and the items left on the shelf.
@Composable
private fun PiedBilanArticles(articles: BilanArticles, etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    Column(modifier = Modifier.padding(horizontal = 20.dp).padding(top = 8.dp)) {
        // Zero or negative discounts hide the row, so the minus sign added below only ever
        // precedes a positive amount.
        if (articles.remises > 0) {
            Row(Modifier.fillMaxWidth()) {
                Text("Remises accordées", Modifier.weight(1f), color = c.attenue, fontSize = 11.5.sp)
                // The "−" is a typographic minus prepended to the formatted amount, so the
                // discount reads as a deduction while formatMontant receives the positive value.
                Text(
                    "−${formatMontant(articles.remises, etat.devise)}",
                    color = c.sortie, fontSize = 11.5.sp, style = chiffresTab,
                )
            }
            // This spacer sits inside the condition so no gap is left above the total when the
            // discount row is absent.
            Spacer(Modifier.height(4.dp))
        }
        Row(Modifier.fillMaxWidth()) {
            Text("Total vendu", Modifier.weight(1f), color = c.encre, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            Text(
                formatMontant(articles.total, etat.devise),
                color = c.encre, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, style = chiffresTab,
            )
        }
        // An empty list drops the heading and its spacers entirely. With 15 unsold items, 12 names
        // show followed by " · +3".
        if (articles.invendus.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text("RESTÉS SUR L'ÉTAGÈRE", color = c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(4.dp))
            // Shows at most 12 names, then the count of the remaining ones.
            Text(
                articles.invendus.take(12).joinToString(" · ") { it.nom } +
                    if (articles.invendus.size > 12) " · +${articles.invendus.size - 12}" else "",
                color = c.attenue, fontSize = 11.5.sp, lineHeight = 17.sp,
            )
        }
    }
}

// Tabular figures so amounts line up.
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")
