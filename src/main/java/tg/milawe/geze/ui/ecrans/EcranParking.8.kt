package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

// KPI card: a bordered, rounded box with a bold value line and a muted label line.
@Composable
private fun Kpi(valeur: String, libelle: String, modifier: Modifier, or: Boolean = false) {
    val c = GezeTheme.couleurs
    // Clip comes before background so the fill takes the rounded corners, and padding comes last
    // so the text sits inside the border.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface)
            .border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 9.dp)
    ) {
        // The value is held to one line, and when or is true it is drawn in c.or instead of
        // c.encre.
        Text(
            valeur,
            color = if (or) c.or else c.encre,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
        // The label has no line limit, so a long label wraps.
        Text(libelle, color = c.attenue, fontSize = 10.5.sp)
    }
}
