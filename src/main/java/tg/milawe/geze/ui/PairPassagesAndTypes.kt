package tg.milawe.geze.ui

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.TypeEngin

/** Regroupe les passages et les types d'engin en une paire. */
internal suspend fun pairPassagesAndTypes(
    passages: List<Passage>,
    types: List<TypeEngin>,
): Pair<List<Passage>, List<TypeEngin>> = passages to types
