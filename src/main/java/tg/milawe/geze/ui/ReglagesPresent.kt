package tg.milawe.geze.ui

import tg.milawe.geze.domain.Reglages

/** Présence des réglages : vrai dès qu'ils ne sont plus nuls. */
suspend fun reglagesPresent(reglages: Reglages?): Boolean = reglages != null
