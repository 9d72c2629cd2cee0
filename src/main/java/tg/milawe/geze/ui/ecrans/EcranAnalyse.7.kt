package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Écran Analyses.
 */

// ─── Chip de filtre ───────────────────────────────────────────────────────

@Composable
private fun ChipFiltre(texte: String, actif: Boolean, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    val sombre = c.sombre
    // When the chip is active, its fill and border are both carteOr, so this muted border only
    // shows on inactive chips.
    val bord = if (sombre) c.carteOr.copy(alpha = 0.4f) else c.carteLigne
    val texteInactif = if (sombre) c.carteOr else c.carteAttenue
    Box(
        Modifier
            .clip(RoundedCornerShape(99.dp))
            .background(if (actif) c.carteOr else Color.Transparent)
            .border(1.dp, if (actif) c.carteOr else bord, RoundedCornerShape(99.dp))
            .clickable { surClic() }
            .padding(horizontal = 13.dp, vertical = 8.dp),
    ) {
        // Active text uses blocPlein so it stays readable on the solid carteOr fill.
        Text(texte, color = if (actif) c.blocPlein else texteInactif, fontSize = 12.sp,
            fontWeight = if (actif) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/** Variation en pourcentage de [actuel] par rapport à [precedent], null si [precedent] vaut 0. */
private fun deltaPourcent(actuel: Long, precedent: Long): Int? {
    // Returns null rather than 0 because a zero base has no ratio, and dividing a Long by zero
    // would throw ArithmeticException.
    if (precedent == 0L) return null
    // Multiplying before dividing keeps the precision, and integer division truncates toward zero:
    // 150 against 200 gives -25, and 1 against 3 gives -66, not -67.
    return (((actuel - precedent) * 100) / precedent).toInt()
}
