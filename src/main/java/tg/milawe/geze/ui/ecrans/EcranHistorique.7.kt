package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.PresetPeriode
import tg.milawe.geze.ui.libellePlage
import tg.milawe.geze.ui.libellePreset
import tg.milawe.geze.ui.theme.GezeTheme

/** Volet de choix de la période : présets prédéfinis ou plage de dates personnalisée. */
@Composable
private fun SheetPeriode(
    presetActuel: PresetPeriode,
    plageActuelle: PlageDates,
    surPreset: (PresetPeriode) -> Unit,
    surPersonnalise: () -> Unit,
    surFermer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // skipPartiallyExpanded opens the sheet straight to full height; a swipe or outside tap calls
    // surFermer.
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = couleurs.surface,
    ) {
        // Both paddings sit before verticalScroll, so the margins stay fixed while the rows
        // scroll; scrolling keeps every row reachable when the list is taller than the sheet.
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp).verticalScroll(rememberScrollState())) {
            Text(
                "Période",
                color = couleurs.encre,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                fontSize = 19.sp,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            // Only the row equal to presetActuel is marked selected; tapping any row passes its
            // preset to surPreset.
            PRESETS_PERIODE.forEach { p ->
                LignePeriode(libellePreset(p), presetActuel == p) { surPreset(p) }
            }
            // One-pixel rule separating the preset rows from the custom-dates row.
            Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).height(1.dp).background(couleurs.ligne))
            // La ligne personnalisée affiche la plage choisie lorsqu'elle est active.
            LignePeriode(
                if (presetActuel == PresetPeriode.PERSONNALISE) libellePlage(plageActuelle) else "Dates personnalisées…",
                presetActuel == PresetPeriode.PERSONNALISE,
                true,
                surPersonnalise,
            )
        }
    }
}
