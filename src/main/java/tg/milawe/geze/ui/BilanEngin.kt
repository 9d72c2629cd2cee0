/*
 * Plain value holder pairing a TypeEngin with two Int counts (entrees, sorties) and a Long total
 * (encaisse).
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.TypeEngin

data class BilanEngin(
    val type: TypeEngin,
    val entrees: Int,
    val sorties: Int,
    val encaisse: Long,
)
