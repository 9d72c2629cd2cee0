package tg.milawe.geze.ui

import tg.milawe.geze.domain.CriteresRecherche
import tg.milawe.geze.domain.PresetPeriode

/** Paramètres de recherche — critères + preset. */
data class RechercheParams(
    val criteres: CriteresRecherche = CriteresRecherche(),
    val preset: PresetPeriode = PresetPeriode.TOUT,
)
