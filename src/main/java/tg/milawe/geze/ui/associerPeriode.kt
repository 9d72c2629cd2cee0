package tg.milawe.geze.ui

import tg.milawe.geze.domain.PlageDates

/** Associe la période choisie à sa plage de dates. */
internal fun associerPeriode(periode: Periode, dates: PlageDates?): Pair<Periode, PlageDates?> =
    periode to dates
