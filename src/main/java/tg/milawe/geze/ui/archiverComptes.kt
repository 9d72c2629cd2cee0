package tg.milawe.geze.ui

/** Archive chaque compte sélectionné à la date donnée. */
internal suspend fun archiverComptes(model: GezeViewModel, aRanger: List<String>, quand: Long) {
    // Every account gets the same quand; an empty list writes nothing.
    aRanger.forEach { model.graph.comptes.archiver(it, quand) }
}
