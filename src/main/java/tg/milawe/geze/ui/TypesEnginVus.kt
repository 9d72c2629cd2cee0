package tg.milawe.geze.ui

import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.TypeEngin

/** Types d'engin visibles, calculés par [Parkings.typesVus]. */
internal fun typesEnginVus(
    types: List<TypeEngin>,
    autres: List<TypeEngin>,
    filtres: Set<String>,
): List<TypeEngin> = Parkings.typesVus(types, autres, filtres)
