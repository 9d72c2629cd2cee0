/*
 * Data class pairing an Activite with an Int reste, compared by value.
 */
package tg.milawe.geze.domain

data class Essai(
    val activite: Activite,
    val reste: Int,
)
