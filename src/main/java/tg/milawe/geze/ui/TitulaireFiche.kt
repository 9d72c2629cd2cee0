package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operateur

/** Retrouve l'opérateur titulaire d'une fiche par son identifiant. */
internal fun titulaireFiche(id: String, operateurs: List<Operateur>): Operateur? =
    operateurs.firstOrNull { it.id == id }
