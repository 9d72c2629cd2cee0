/*
 * Draws one numbered step as a row: a filled circle holding the number, then a bold title over
 * lighter body text, with all colors taken from the app theme.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

// A numbered round badge followed by a title and a text.
@Composable
private fun PointPremiere(n: Int, titre: String, texte: String) {
    val c = GezeTheme.couleurs
    // Top alignment keeps the badge level with the title when the body text wraps onto several
    // lines.
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
        // Clipping comes before background so the fill takes the circular shape instead of a
        // square.
        Box(
            modifier = Modifier.size(30.dp).clip(CircleShape).background(c.choisi),
            contentAlignment = Alignment.Center,
        ) {
            Text(n.toString(), fontSize = 14.sp, color = c.encre, fontWeight = FontWeight.Bold)
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(titre, fontSize = 15.5.sp, color = c.encre, fontWeight = FontWeight.Bold)
            // The fixed line height evens the spacing of wrapped body lines.
            Text(texte, fontSize = 13.5.sp, color = c.attenue, lineHeight = 19.sp)
        }
    }
}
