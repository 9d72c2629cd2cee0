package tg.milawe.geze.ui

import tg.milawe.geze.domain.BilanArticles
import tg.milawe.geze.domain.Categorie

// Regroupe catégories, bilan articles et parking en un seul triplet pour analyseEtat.
internal fun brutAnalyse(
    categories: List<Categorie>,
    articles: BilanArticles?,
    parking: AnalyseParking?,
): Triple<List<Categorie>, BilanArticles?, AnalyseParking?> = Triple(categories, articles, parking)
