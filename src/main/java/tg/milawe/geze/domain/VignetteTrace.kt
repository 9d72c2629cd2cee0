package tg.milawe.geze.domain

/**
 * Une vignette posée à une position donnée, de taille [largeur]/[hauteur].
 */
data class VignetteTrace(
    val x: Float, val y: Float,
    val largeur: Float, val hauteur: Float,
    val quoi: Vignette,
    /** Rayon d'arrondi des coins. */
    val rayon: Float = 0f,
) : Trace
