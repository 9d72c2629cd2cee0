/*
 * Maps each PresetPeriode to a concrete PlageDates anchored on the given day; whole-month presets
 * go through moisEntier.
 */
package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * Traduction d'un [PresetPeriode] en plage de dates concrète.
 *
 * @param aujourdHui la date du jour.
 */
fun PresetPeriode.plage(aujourdHui: LocalDate): PlageDates = when (this) {
    PresetPeriode.AUJOURDHUI -> PlageDates(aujourdHui, aujourdHui)
    // Both ends are included, so going back 6 days gives seven days: on the 10th, the range is the
    // 4th to the 10th.
    PresetPeriode.SEPT_JOURS -> PlageDates(aujourdHui.moinsJours(6), aujourdHui)
    PresetPeriode.TRENTE_JOURS -> PlageDates(aujourdHui.moinsJours(29), aujourdHui)
    PresetPeriode.CE_MOIS -> moisEntier(aujourdHui)
    PresetPeriode.MOIS_DERNIER -> moisEntier(aujourdHui.moinsMois(1))
    PresetPeriode.CETTE_ANNEE -> PlageDates(
        aujourdHui.premierDeLAnnee(),
        aujourdHui.dernierDeLAnnee(),
    )
    PresetPeriode.TOUT -> PlageDates.TOUT
    // A custom period resolves to the same unbounded range as TOUT.
    PresetPeriode.PERSONNALISE -> PlageDates.TOUT
}

private fun moisEntier(dans: LocalDate) =
    PlageDates(dans.premierDuMois(), dans.dernierDuMois())
