package tg.milawe.geze.domain

import java.text.Normalizer

/**
 * La forme de comparaison d'un texte saisi : casse et accents ignorés, espaces bordières retirées et
 * blancs intérieurs ramenés à une seule espace. Sert à la recherche et aux rapprochements par nom.
 */
object Normalisation {

    private val MARQUES = Regex("\\p{Mn}+")
    private val BLANCS = Regex("\\s+")

    /** « Épicerie  du Coin » → « epicerie du coin ». */
    fun normaliser(texte: String): String =
        Normalizer.normalize(texte, Normalizer.Form.NFD).replace(MARQUES, "")
            .lowercase().replace(BLANCS, " ").trim()
}
