/*
 * Immutable Trace value holding a position, a size and four further shape parameters.
 */
package tg.milawe.geze.domain

data class DentelureTrace(
    val x: Float, val y: Float, val largeur: Float, val hauteur: Float,
    val rayon: Float, val pas: Float, val encoche: Int, val filet: Int,
) : Trace
