package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

// ── Barre de période ────────────────────────────────────────────────────────

@Composable
private fun BarrePeriode(
    etat: AccueilEtat,
    surPrec: () -> Unit,
    surSuiv: () -> Unit,
    surChoisirPeriode: (Granularite, LocalDate) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    var afficherDate by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp)
            .padding(top = 12.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipping before the click modifier keeps the ripple inside the rounded corners.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp))
                .clicNomme("Période précédente", onClick = surPrec),
            contentAlignment = Alignment.Center,
        ) { IcRetour(Modifier.size(17.dp), couleurs.encre) }
        // weight(1f) gives the title all width left between the two 34 dp buttons, keeping the
        // arrows at the edges.
        Row(
            Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                .clickable(onClickLabel = "Choisir la date") { afficherDate = true }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcCalendrier(Modifier.size(15.dp), couleurs.attenue)
            Spacer(Modifier.width(7.dp))
            Text(etat.titrePeriode, color = couleurs.encre, fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Spacer(Modifier.width(5.dp))
            Text("▾", color = couleurs.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // Reuses the back icon turned 180° so both arrows match.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp))
                .clicNomme("Période suivante", onClick = surSuiv),
            contentAlignment = Alignment.Center,
        ) { IcRetour(Modifier.size(17.dp).rotate(180f), couleurs.encre) }
    }
    if (afficherDate) {
        // Created only while the sheet is open, so each opening starts from fresh state;
        // skipPartiallyExpanded makes it open straight to full height.
        val etatFeuille = androidx.compose.material3.rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
        )
        // Swiping or tapping outside clears the flag; otherwise the sheet would stay composed
        // after closing.
        androidx.compose.material3.ModalBottomSheet(
            onDismissRequest = { afficherDate = false },
            sheetState = etatFeuille,
            containerColor = couleurs.surface,
        ) {
            // The choice first clears the flag so the sheet leaves composition, then passes the
            // granularity and date up.
            FeuilleChoixPeriode(
                periode = etat.periode,
                titreActuel = etat.titrePeriode,
                surChoisir = { g, d ->
                    afficherDate = false
                    surChoisirPeriode(g, d)
                },
            )
        }
    }
}
