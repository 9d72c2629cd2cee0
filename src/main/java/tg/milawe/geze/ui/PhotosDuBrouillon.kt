package tg.milawe.geze.ui

import tg.milawe.geze.domain.Objectif

/** Photos du brouillon : celles des objectifs, puis celle de l'édition. */
suspend fun photosDuBrouillon(
    sources: List<Objectif>,
    enEdition: BrouillonObjectif,
): List<String> =
    sources.mapNotNull { it.photo } + listOfNotNull(enEdition.photo)
