package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.AnalyseParking
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Draws one parking band: the state title, an optional percentage badge comparing exits, then
 * entries, exits and cash in three equal-width columns.
 */
@Composable
private fun BandeParking(etat: AnalyseEtat, parking: AnalyseParking) = with(GezeTheme.couleurs) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = etat.titre,
                modifier = Modifier.weight(1f),
                color = attenue,
                fontSize = 9.sp,
                letterSpacing = 1.sp
            )
            // Change in exits against the previous period, shown only when a comparison exists
            parking.sortiesPrecedentes.takeIf { parking.comparaisonDisponible && it > 0 }?.let { avant ->
                val variation = ((parking.sorties - avant) * 100f / avant).toInt()
                // The percentage is truncated toward zero, so 45 exits against 40 gives 12.5,
                // shown as "+12%", while 30 against 40 gives "−25%". A drop under 1% becomes 0 and
                // is shown as "+0%".
                val signe = when {
                    variation >= 0 -> "+"
                    else -> "\u2212"
                }
                // The sign is added separately and the number is made absolute, so a negative
                // value shows the typographic minus rather than a hyphen.
                val texte = signe + kotlin.math.abs(variation) + "%"
                Text(
                    text = texte,
                    modifier = Modifier
                        .clip(RoundedCornerShape(99.dp))
                        .background(or.copy(alpha = 0.13f))
                        .padding(horizontal = 9.dp, vertical = 5.dp),
                    color = or,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // All three columns share weight 1f, so they stay equal in width whatever the length of
        // their values.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            ColonneParking(
                value = parking.entrees.toString(),
                label = "Entr\u00e9s",
                modifier = Modifier.weight(1f)
            )

            FiletParking()

            ColonneParking(
                value = parking.sorties.toString(),
                label = "Sortis",
                modifier = Modifier.weight(1f)
            )

            FiletParking()

            ColonneEncaisse(
                etat = etat,
                encaisse = parking.encaisse,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
