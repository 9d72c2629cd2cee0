package tg.milawe.geze.ui

import tg.milawe.geze.domain.LigneBrouillon

/** Une ligne de brouillon retirée, avec son rang d'origine (pour pouvoir la remettre à sa place). */
data class LigneRetiree(val ligne: LigneBrouillon, val index: Int)
