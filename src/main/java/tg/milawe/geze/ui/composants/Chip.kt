package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Petite puce arrondie à bordure colorée, issue de la palette sémantique : un
 * fond doré pâle et un contour doré marquent l'état actif, un fond surface et
 * un contour de ligne l'état inactif. L'icône facultative reçoit la teinte du
 * texte.
 */
@Composable
fun Chip(texte: String, actif: Boolean, icone: (@Composable (Color) -> Unit)? = null, surClic: () -> Unit) {
    val theme = GezeTheme.couleurs
    val teinte = if (actif) theme.or else theme.attenue
    // Clip comes before background and clickable so the fill and press ripple stay inside the
    // pill. A 99.dp radius exceeds half the chip height, giving fully round ends. Padding sits
    // after clickable, so it counts as touch area.
    Row(modifier = Modifier
        .clip(RoundedCornerShape(99.dp))
        .background(if (actif) theme.or.copy(alpha = 0.13f) else theme.surface)
        .border(1.dp, if (actif) theme.or else theme.ligne, RoundedCornerShape(99.dp))
        .clickable(onClick = surClic)
        .padding(horizontal = 13.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The spacer is added only with an icon, so plain text is not offset.
        if (icone != null) {
            icone(teinte)
            Spacer(Modifier.width(5.dp))
        }
        Text(texte, color = teinte, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
