package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.ModeleCategorie
import tg.milawe.geze.domain.nouvelId

/** Écrit chaque catégorie manquante dans le graphe de la boutique. */
suspend fun activerPack(manquantes: List<ModeleCategorie>, model: GezeViewModel, now: Long) {
    // Every entry gets a fresh id, so duplicates become separate categories; creeLe and modifieLe
    // share now.
    manquantes.forEach { m ->
        model.graph.categories.ajouter(
            Categorie(
                id = nouvelId(),
                nom = m.nom,
                icone = m.icone,
                pour = m.pour,
                creeLe = now,
                modifieLe = now,
            ),
        )
    }
}
