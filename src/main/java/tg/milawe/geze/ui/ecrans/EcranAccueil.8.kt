/*
 * Shows the anchor month and year as a tappable label that opens a bottom sheet with a period
 * calendar. Picking a granularity and date there hands them to the caller and closes the sheet.
 * The open or closed state is a local flag, so the parent only sees the chosen period.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.GroupeJour
import tg.milawe.geze.ui.composants.CalendrierPeriode
import tg.milawe.geze.ui.theme.GezeTheme

// ════════════════════════════════════════════════════════════════════════════
// WIDGET PÉRIODE — barre du haut (période courante + sélecteur)
// ════════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BarrePeriode(
    etat: AccueilEtat,
    onChangerPeriode: (Granularite, LocalDate) -> Unit,
) {
    // The flag lives in remember, so it survives recomposition but not a configuration change such
    // as rotation, which closes the sheet.
    var selecteurOuvert by remember { mutableStateOf(false) }

    // Values are interpolated as they are, so month 3 of 2024 reads "3/2024", with no zero padding
    // if they are numbers.
    Text(
        text     = "${etat.moisAncre}/${etat.anneeAncre}",
        modifier = Modifier.clickable { selecteurOuvert = true }
    )

    // The sheet is in the composition only while the flag is true, so clearing the flag removes
    // it.
    if (selecteurOuvert) {
        // A swipe down or a tap outside the sheet clears the flag, so the next tap on the label
        // can open it again.
        ModalBottomSheet(onDismissRequest = { selecteurOuvert = false }) {
            // Le choix d'une période la transmet puis referme la feuille
            CalendrierPeriode(
                etat.anneeAncre,
                etat.moisAncre,
                etat.jourAncre,
                etat.granularite,
                etat.anneeActuelle,
                etat.moisActuel,
                etat.moisAvecDonnees,
                etat.joursAvecDonnees,
                { gran, date ->
                    onChangerPeriode(gran, date)
                    // The calendar's own callback does not dismiss the sheet, so the flag must be
                    // cleared here.
                    selecteurOuvert = false
                }
            )
        }
    }
}
