package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.theme.GezeTheme

/** Étiquette d'un groupe de date : « Aujourd'hui » / « Hier » / « 12/5 ». */
fun jourPk(millis: Long): String = when (ecartJoursPk(millis)) {
    0 -> "Aujourd'hui"
    1 -> "Hier"
    else -> {
        // Month ordinal is zero-based, so add 1. Any gap other than 0 or 1, negative included,
        // gets day/month with no year in the system time zone, e.g. 12 May gives "12/5".
        val date = Instant.fromEpochMilliseconds(millis)
            .toLocalDateTime(TimeZone.currentSystemDefault())
        "${date.day}/${date.month.ordinal + 1}"
    }
}

/** Ligne cliquable du panneau de période, cochée quand elle est choisie. */
@Composable
private fun LignePeriode(
    texte: String,
    choisi: Boolean,
    calendrier: Boolean = false,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                onClick = { surClic() }, onClickLabel = "Choisir la date",
            )
            .padding(vertical = 12.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Picto calendrier devant la ligne de choix par date.
        if (calendrier) {
            // The icon takes the accent colour only while the line is chosen, matching the check
            // mark.
            IcCalendrier(
                Modifier.size(18.dp),
                if (choisi) couleurs.or else couleurs.attenue,
            )
            // The gap is added only with the icon, so plain lines start flush.
            Spacer(Modifier.width(10.dp))
        }
        // Weight 1f lets the text fill the free width, which pushes the check mark to the row's
        // end.
        Text(
            texte,
            Modifier.weight(1f),
            color = couleurs.encre,
            fontSize = 15.sp,
            fontWeight = if (choisi) FontWeight.Bold else FontWeight.Normal,
        )
        if (choisi) {
            IcCoche(Modifier.size(16.dp), couleurs.or)
        }
    }
}
