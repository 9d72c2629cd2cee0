package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.SourceVersement
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.IcCadenas
import tg.milawe.geze.ui.composants.IcFlecheSortie
import tg.milawe.geze.ui.composants.teintesEpargne
import tg.milawe.geze.ui.theme.GezeTheme

// Draws one versement row, with its icon, date, label, amount and divider.
@Composable
private fun LigneVersement(v: Versement, devise: Devise, dernier: Boolean) {
    val couleurs = GezeTheme.couleurs
    val or = teintesEpargne()
    // Only a negative amount counts as a reprise; zero is drawn as a rentrée with the padlock.
    val sortie = v.montant < 0
    // The day comes from the device's current time zone, so a versement made near midnight can
    // show under a different day after the zone changes.
    val date = Instant.fromEpochMilliseconds(v.dateMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault()).date

    Column {
        Row(
            Modifier.padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // une rentrée (cadenas) ou une reprise (flèche sortante), selon le signe.
            val fond = if (sortie) sortieEncre().copy(alpha = 0.12f) else or.orFond
            Box(
                Modifier.size(34.dp).clip(CircleShape).background(fond),
                contentAlignment = Alignment.Center,
            ) {
                if (sortie) {
                    IcFlecheSortie(Modifier.size(16.dp), sortieEncre())
                } else {
                    IcCadenas(Modifier.size(16.dp), or.orTexte)
                }
            }
            Spacer(Modifier.width(10.dp))
            // Weight 1 takes the spare width, which pushes the amount to the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    text = TextesEpargne.jourEnLettres(date),
                    color = couleurs.encre,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = when {
                        sortie -> "Repris"
                        v.source == SourceVersement.SMS -> "Lu dans le SMS"
                        else -> "Noté à la main"
                    },
                    color = couleurs.attenue,
                    fontSize = 12.sp,
                )
            }
            // The signed amount is passed as is, and tabular figures ("tnum") keep the digits
            // lined up from row to row.
            Text(
                text = formatMontant(v.montant, devise),
                color = if (sortie) sortieEncre() else or.orTexte,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                style = androidx.compose.ui.text.TextStyle(fontFeatureSettings = "tnum"),
            )
        }
        // The last row gets no divider.
        if (!dernier) FiletEpargne()
    }
}
