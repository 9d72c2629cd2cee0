package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie

/**
 * Retire un pack : archive chaque catégorie reprenable du pack.
 */
internal suspend fun GezeViewModel.retirerPack(reprenables: List<Categorie>, now: Long) {
    // Every category gets the same timestamp. An empty list archives nothing.
    for (categorie in reprenables) {
        graph.categories.archiver(categorie.id, now)
    }
}
