package tg.milawe.geze.ui

import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente

/** Assemble les sources brutes du rapport. */
internal suspend fun buildSourcesRapport(
    operations: Triple<List<Operation>, List<Compte>, List<Dette>>,
    ventes: Triple<List<Vente>, List<LigneVente>, List<Article>>,
    personnes: Triple<List<Personne>, List<Categorie>, List<Rayon>>,
    map: Map<String, String>,
    passages: Pair<List<Passage>, List<TypeEngin>>,
): GezeViewModel.SourcesRapport = GezeViewModel.SourcesRapport(
    operations.first, operations.second, operations.third,
    ventes.first, ventes.second, ventes.third,
    personnes.first, personnes.second, personnes.third,
    map, passages.first, passages.second,
)
