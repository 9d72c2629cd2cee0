package tg.milawe.geze.ui

/** Remonte les données via le remonteur du graphe. */
internal suspend fun remonterRestauration(model: GezeViewModel) {
    // The caller suspends until remonter returns; only the graph is used.
    model.graph.remonteur.remonter()
}
