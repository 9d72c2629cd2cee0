package tg.milawe.geze.ui

/** Regroupe les passages, les types d'engin et l'activité en un triplet. */
private class JournalPassages {
    /**
     * Does no suspending work; the values come back as passages, engine types, activity.
     */
    suspend operator fun invoke(
        passages: List<tg.milawe.geze.domain.Passage>,
        typesEngin: List<tg.milawe.geze.domain.TypeEngin>,
        activite: tg.milawe.geze.domain.Activite,
    ) = Triple(passages, typesEngin, activite)
}
