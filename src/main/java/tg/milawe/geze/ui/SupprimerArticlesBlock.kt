package tg.milawe.geze.ui

// Archive chacun des articles sélectionnés à l'instant donné.
suspend fun GezeViewModel.archiverArticles(articleIds: Set<String>, quand: Long) {
    // Every article gets the same timestamp; an empty set archives nothing.
    articleIds.forEach { id ->
        graph.articles.archiver(id, quand)
    }
}
