package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.AnalyseParking
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun AffluenceParking(parking: AnalyseParking) {
    val c = GezeTheme.couleurs
    // Échelle normalisée : l'heure la plus chargée = barre pleine, les autres proportionnelles.
    val max = parking.parHeure.maxOrNull() ?: 0
    // An empty or all-zero list draws nothing. This also keeps the division by max from ever
    // seeing zero.
    if (max == 0) return

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.fond)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val pointe = parking.heureDePointe
        if (pointe != null) {
            // The end hour wraps, so a peak at 23 reads "23h – 0h".
            Text(
                text = "Le plus chargé : ${pointe}h – ${(pointe + 1) % 24}h",
                color = c.encre2,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(10.dp))
        }

        // Histogramme — une colonne par heure, hauteur ∝ charge relative.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            parking.parHeure.forEachIndexed { heure, valeur ->
                val ratio = if (valeur == 0) 0.03f
                else (valeur.toFloat() / max).coerceIn(0.08f, 1f)
                // Without a peak hour, every bar gets the same faded colour.
                val coul: Color = when {
                    pointe == null -> c.entree.copy(alpha = 0.45f)
                    heure == pointe -> c.or
                    else -> c.entree.copy(alpha = 0.45f)
                }
                // The full-height outer box with bottom alignment makes the bars grow upward, even
                // though the Row aligns to the top.
                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.BottomCenter) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(ratio)
                            .clip(RoundedCornerShape(2.dp))
                            .background(coul),
                    )
                }
            }
        }

        Spacer(Modifier.height(6.dp))

        // Légende X (toutes les 6 h).
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
            // These labels use the same weight and 2.dp spacing as the bars, so each one sits
            // under its column. Only indices 0, 6, 12 and 18 get a label.
            parking.parHeure.indices.forEach { h ->
                val label = if (h % 6 == 0) h.toString() else ""
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = c.attenue,
                    fontSize = 9.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
