package tg.milawe.geze.ui

import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Vente

/** Ventes, lignes et catalogue utiles au rapport. */
internal fun rapportVentes(
    ventes: List<Vente>,
    lignes: List<LigneVente>,
    articles: List<Article>,
): Triple<List<Vente>, List<LigneVente>, List<Article>> = Triple(ventes, lignes, articles)
