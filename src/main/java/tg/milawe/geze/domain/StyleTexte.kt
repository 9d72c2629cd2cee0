/*
 * Holds the settings for drawing a text: size, colour as an integer, weight, font, alignment and
 * an optional maximum width.
 */
package tg.milawe.geze.domain

data class StyleTexte(
    val taille: Float,
    val couleur: Int,
    val gras: Boolean = false,
    val police: Police = Police.SANS,
    val alignement: Alignement = Alignement.GAUCHE,
    val largeurMax: Float? = null,
) {
    companion object {
        const val PLANCHER_REPLI = 0.55f
    }
}
