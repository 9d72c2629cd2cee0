/*
 * A Trace holding position, largeur, colour, epaisseur (0.8 by default), plus dashed and vertical
 * flags.
 */
package tg.milawe.geze.domain

data class FiletTrace(
    val x: Float, val y: Float, val largeur: Float,
    val couleur: Int, val epaisseur: Float = 0.8f, val pointille: Boolean = false,
    val vertical: Boolean = false,
) : Trace
