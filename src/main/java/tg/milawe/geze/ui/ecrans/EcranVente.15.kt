package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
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
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/** Le libellé relatif d'une reprise : « à l'instant », « il y a 3 minutes », « hier »… */
private fun libelleReprise(quand: Long, maintenant: Long = maintenant()): String {
    val ecart = maintenant - quand
    // A missing (zero or negative) or future timestamp gives "avant" instead of a negative age.
    if (quand <= 0L || ecart < 0) return "avant"
    // Integer division truncates, so 150_000 ms gives 2 minutes, "il y a 2 minutes".
    val minutes = ecart / 60_000L
    return when {
        minutes < 2 -> "à l'instant"
        minutes < 60 -> "il y a $minutes minutes"
        // From 60 to 119 minutes the singular form is used, so 125 minutes reaches the next branch
        // as 2 heures.
        minutes < 120 -> "il y a une heure"
        minutes < 1_440 -> "il y a ${minutes / 60} heures"
        // Counts elapsed time, not calendar days: 24 to 48 hours ago is "hier".
        minutes < 2_880 -> "hier"
        else -> "il y a ${minutes / 1_440} jours"
    }
}

/** Le bouton-bascule remise : « % » (pourcentage) ou francs. */
@Composable
private fun BasculeRemise(libelle: String, actif: Boolean, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Only the label "%" gets the percentage description; any other label is announced as francs.
    Box(
        modifier = Modifier
            .size(46.dp, 34.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (actif) couleurs.encre else Color.Transparent)
            .border(1.dp, if (actif) couleurs.encre else couleurs.ligne, RoundedCornerShape(10.dp))
            .clicNomme(
                if (libelle == "%") "Remise en pourcentage" else "Remise en francs",
            ) { surClic() },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            libelle,
            color = if (actif) couleurs.fond else couleurs.encre,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
