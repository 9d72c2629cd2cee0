package tg.milawe.geze.domain

/**
 * Un coup de fond du motif : un rectangle, aux coins arrondis selon [rayon],
 * de couleur [couleur] et, éventuellement, d'une seconde couleur [couleur2].
 */
data class FondTrace(
    val x: Float,
    val y: Float,
    val largeur: Float,
    val hauteur: Float,
    val couleur: Int,
    val rayon: Float = 0f,
    val couleur2: Int? = null,
) : Trace
