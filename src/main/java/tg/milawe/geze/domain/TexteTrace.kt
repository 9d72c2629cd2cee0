package tg.milawe.geze.domain

/**
 * Texte placé dans la trace, avec son style.
 */
data class TexteTrace(
    val x: Float,
    val y: Float,
    val texte: String,
    val style: StyleTexte,
) : Trace
