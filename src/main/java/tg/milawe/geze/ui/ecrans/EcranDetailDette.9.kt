package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.MutableState
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.SensDette

/**
 * Applique l'échéance choisie sur la page de correction : [Echeance.AUCUNE] efface la date et les
 * rappels, [Echeance.DATE] ouvre le sélecteur de date, les autres choix prennent leur date calculée.
 */
private fun choisirEcheance(
    dates: Map<Echeance, LocalDate>,
    echeance: MutableState<LocalDate?>,
    rappels: MutableState<Set<Int>>,
    selecteurDateOuvert: MutableState<Boolean>,
    choix: Echeance,
) {
    // Every choice other than AUCUNE and DATE must have an entry in dates, since getValue throws
    // NoSuchElementException otherwise.
    when (choix) {
        Echeance.AUCUNE -> {
            echeance.value = null
            // Reminders are cleared along with the date, so AUCUNE never leaves reminders without
            // a due date.
            rappels.value = emptySet()
        }
        // Only opens the picker; echeance and rappels stay unchanged here.
        Echeance.DATE -> selecteurDateOuvert.value = true
        else -> echeance.value = dates.getValue(choix)
    }
}

/** Transmet la correction saisie ; une note vide est envoyée comme `null`. */
private fun validerCorrection(
    surValider: (Long, SensDette, String, String?, LocalDate?, Set<Int>) -> Unit,
    id: Long,
    sens: MutableState<SensDette>,
    montant: MutableState<String>,
    note: MutableState<String>,
    echeance: MutableState<LocalDate?>,
    rappels: MutableState<Set<Int>>,
) {
    // ifBlank also turns a whitespace-only note into null.
    surValider(
        id,
        sens.value,
        montant.value,
        note.value.ifBlank { null },
        echeance.value,
        rappels.value,
    )
}
