package tg.milawe.geze.ui

import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.TriArticle

/**
 * Tri effectivement appliqué au référentiel : [TriArticle.STOCK_BAS] demande le droit
 * [Droit.VOIR_STOCK] ; sans lui, retombe sur le tri par nom.
 */
internal fun triApplique(article: TriArticle, droits: Set<Droit>): TriArticle =
    if (article == TriArticle.STOCK_BAS && Droit.VOIR_STOCK !in droits) TriArticle.NOM else article
