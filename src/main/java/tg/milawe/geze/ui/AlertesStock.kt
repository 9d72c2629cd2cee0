package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AlerteStock
import tg.milawe.geze.domain.Alertes
import tg.milawe.geze.domain.Article

/** Alertes de stock : seulement pour l'activité boutique. */
suspend fun alertesStock(articles: List<Article>, activite: Activite): List<AlerteStock> =
    if (activite == Activite.BOUTIQUE) Alertes.stock(articles) else emptyList()
