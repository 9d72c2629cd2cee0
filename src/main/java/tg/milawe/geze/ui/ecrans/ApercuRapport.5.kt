package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.ui.theme.GezeTheme

// Preview frame of a report: shows the Excel or PDF preview inside a bordered, rounded box.
@Composable
fun ApercuDuFichier(
    tab: TableauRapport,
    enExcel: Boolean,
    entete: EnTeteApercu,
    periode: String,
) {
    val couleurs = GezeTheme.couleurs
    // Clip comes before background so the white paper follows the same 12dp corners the border
    // draws.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(440.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(PAPIER_AP)   // papier blanc
            .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        if (enExcel) {
            ApercuExcel(tab, periode)
        } else {
            // Only the PDF preview gets the header; the Excel one shows just the table and period.
            ApercuPdf(tab, entete, periode)
        }
    }
}

/**
 * Fixed white, not a theme colour, so the page reads as paper in any theme.
 */
private val PAPIER_AP = Color.White
