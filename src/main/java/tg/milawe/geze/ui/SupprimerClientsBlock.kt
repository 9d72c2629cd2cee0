package tg.milawe.geze.ui

// Marque comme supprimées les personnes indiquées encore connues, à l'instant donné.
suspend fun GezeViewModel.marquerClientsSupprimes(partants: List<String>, now: Long) {
    partants.forEach { id ->
        val personne = personnes.value.firstOrNull { it.id == id }
        // Ids missing from the current list are skipped.
        if (personne != null) {
            // Deletion also counts as the latest change, at one instant.
            graph.personnes.ajouter(personne.copy(modifieLe = now, supprimeLe = now))
        }
    }
}
