/*
 * Wraps the Material 3 date picker and date-range picker in full-screen dialogs styled from
 * GezeTheme colours, converting between kotlinx LocalDate and the epoch milliseconds the pickers
 * store. Each dialog creates its picker state once and reads the current selection back as
 * LocalDate on every recomposition. That selection drives both the headline text and whether the
 * confirm button at the top right is enabled. Confirming passes the chosen day, or the pair of
 * days, to the caller's callback; the back button and a dismiss request both call surFermer.
 * Neither dialog hides itself, so the caller must stop composing it from those callbacks.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.ui.libelleDateLongue
import tg.milawe.geze.ui.libellePlage
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Gives midnight at the start of the day in UTC as epoch milliseconds, the form in which the
 * Material pickers hold selected days; for example, the day after the epoch gives 86_400_000.
 */
fun LocalDate.enMillisUtc(): Long =
    atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()

/**
 * Reverses enMillisUtc by reading the millis as a UTC instant and keeping only its date, so any
 * time within a UTC day maps to that day: 86_400_000 + 3_600_000 still gives the day after the
 * epoch. Using UTC in both directions keeps the day the same whatever the device time zone.
 */
fun Long.enDateUtc(): LocalDate =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.UTC).date

/**
 * Sélecteur de **date unique** en plein écran.
 * Retombe sur [min], puis sur la date du jour, si [dateInitiale] est nulle.
 */
@Composable
fun DialogueDate(
    titre: String,
    dateInitiale: LocalDate?,
    min: LocalDate? = null,
    max: LocalDate? = null,
    surValider: (LocalDate) -> Unit,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // Wrapped in remember so the current year is read once rather than on every recomposition.
    val anneeActuelle = remember { aujourdHui().year }
    // The initial day falls back from dateInitiale to min, then to today. The year range runs from
    // min's year to max's year, and a missing bound is replaced by five years before or after the
    // current year; with no bounds and current year Y, the picker offers Y-5..Y+5. Because this
    // state is remembered, later changes to these parameters do not reset it.
    val etat = rememberDatePickerState(
        initialSelectedDateMillis = (dateInitiale ?: min ?: aujourdHui()).enMillisUtc(),
        yearRange = (min?.year ?: anneeActuelle - 5)..(max?.year ?: anneeActuelle + 5),
        selectableDates = Bornes(min, max),
    )
    // Re-read on each recomposition; it is null while the state holds no selected day, which
    // disables Valider and shows the prompt headline.
    val valide = etat.selectedDateMillis?.enDateUtc()

    // usePlatformDefaultWidth = false lets the Surface fill the whole screen instead of keeping
    // the platform's dialog width.
    Dialog(
        onDismissRequest = surFermer,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(Modifier.fillMaxSize(), color = c.fond) {
            // systemBarsPadding keeps the header and the picker clear of the status and navigation
            // bars.
            Column(Modifier.fillMaxSize().systemBarsPadding()) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BoutonIcone("Revenir", surFermer, bordure = c.ligne) { m -> IcRetour(m, c.encre) }
                    // The weighted Spacer pushes the confirm button to the right end of the row.
                    Spacer(Modifier.weight(1f))
                    // Pill-shaped confirm button that is gold and clickable only once a day is
                    // selected; the let repeats the null check inside the click handler.
                    Box(
                        Modifier.clip(RoundedCornerShape(99.dp))
                            .background(if (valide != null) c.or else c.ligne)
                            .clickable(enabled = valide != null) { valide?.let(surValider) }
                            .padding(horizontal = 18.dp, vertical = 10.dp),
                    ) { Text("Valider", color = if (valide == null) c.attenue else if (c.sombre) c.fond else Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                }
                // weight(1f) gives the picker all the height left below the header row.
                // showModeToggle = false keeps it in calendar mode, with no text entry.
                DatePicker(
                    state = etat,
                    modifier = Modifier.weight(1f),
                    title = { Text(titre, Modifier.padding(start = 24.dp, top = 14.dp), color = c.attenue, fontSize = 12.sp, letterSpacing = 0.5.sp) },
                    headline = {
                        Text(
                            valide?.let(::libelleDateLongue) ?: "Touche un jour",
                            Modifier.padding(start = 24.dp, bottom = 10.dp),
                            color = c.encre, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                        )
                    },
                    showModeToggle = false,
                    colors = DatePickerDefaults.colors(
                        containerColor = c.fond,
                        titleContentColor = c.attenue, headlineContentColor = c.encre,
                        weekdayContentColor = c.attenue, subheadContentColor = c.attenue,
                        yearContentColor = c.encre, selectedYearContainerColor = c.or,
                        selectedYearContentColor = if (c.sombre) c.fond else Color.White,
                        currentYearContentColor = c.or, dayContentColor = c.encre,
                        selectedDayContainerColor = c.or, selectedDayContentColor = if (c.sombre) c.fond else Color.White,
                        todayDateBorderColor = c.or, todayContentColor = c.or,
                        dividerColor = c.ligne,
                    ),
                )
            }
        }
    }
}

/** Sélecteur de **période** (deux jours) en plein écran, même rendu. */
@Composable
fun DialoguePlage(
    plage: PlageDates,
    surValider: (de: LocalDate, a: LocalDate) -> Unit,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    val anneeActuelle = remember { aujourdHui().year }
    // Start and end stay null when plage has none, so the picker opens with nothing selected.
    // Years run only from five years back to the current year, and PasDeFutur decides which days
    // can be selected.
    val etat = rememberDateRangePickerState(
        initialSelectedStartDateMillis = plage.debut?.enMillisUtc(),
        initialSelectedEndDateMillis = plage.fin?.enMillisUtc(),
        yearRange = (anneeActuelle - 5)..anneeActuelle,
        selectableDates = PasDeFutur,
    )
    val debut = etat.selectedStartDateMillis?.enDateUtc()
    val fin = etat.selectedEndDateMillis?.enDateUtc()
    // Appliquer is enabled only when both ends exist, because between the first and second tap the
    // range picker holds a start with no end.
    val valide = debut != null && fin != null

    Dialog(
        onDismissRequest = surFermer,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(Modifier.fillMaxSize(), color = c.fond) {
            Column(Modifier.fillMaxSize().systemBarsPadding()) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BoutonIcone("Revenir", surFermer, bordure = c.ligne) { m -> IcRetour(m, c.encre) }
                    Spacer(Modifier.weight(1f))
                    // The !! calls depend on clickable being enabled only while valide is true,
                    // which the compiler cannot infer from a separate Boolean.
                    Box(
                        Modifier.clip(RoundedCornerShape(99.dp))
                            .background(if (valide) c.or else c.ligne)
                            .clickable(enabled = valide) { surValider(debut!!, fin!!) }
                            .padding(horizontal = 18.dp, vertical = 10.dp),
                    ) { Text("Appliquer", color = if (!valide) c.attenue else if (c.sombre) c.fond else Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                }
                // Same layout and colours as DialogueDate, plus a translucent gold fill at alpha
                // 0.18 for the days between the two ends.
                DateRangePicker(
                    state = etat,
                    modifier = Modifier.weight(1f),
                    title = { Text("Choisir une période", Modifier.padding(start = 24.dp, top = 14.dp), color = c.attenue, fontSize = 12.sp, letterSpacing = 0.5.sp) },
                    headline = {
                        Text(
                            when {
                                // Checked in order: a missing start asks for the first day, a
                                // missing end asks for the last, and otherwise the formatted range
                                // is shown.
                                debut == null -> "Touche le premier jour"
                                fin == null -> "…puis le dernier"
                                else -> libellePlage(PlageDates.de(debut, fin))
                            },
                            Modifier.padding(start = 24.dp, bottom = 10.dp),
                            color = c.encre, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                        )
                    },
                    showModeToggle = false,
                    colors = DatePickerDefaults.colors(
                        containerColor = c.fond,
                        titleContentColor = c.attenue, headlineContentColor = c.encre,
                        weekdayContentColor = c.attenue, subheadContentColor = c.attenue,
                        yearContentColor = c.encre, selectedYearContainerColor = c.or,
                        selectedYearContentColor = if (c.sombre) c.fond else Color.White,
                        currentYearContentColor = c.or, dayContentColor = c.encre,
                        selectedDayContainerColor = c.or, selectedDayContentColor = if (c.sombre) c.fond else Color.White,
                        dayInSelectionRangeContainerColor = c.or.copy(alpha = 0.18f), dayInSelectionRangeContentColor = c.encre,
                        todayDateBorderColor = c.or, todayContentColor = c.or,
                        dividerColor = c.ligne,
                    ),
                )
            }
        }
    }
}
