package tg.milawe.geze.domain

/**
 * Devise affichée : symbole et nombre de décimales.
 */
enum class Devise(
    val symbole: String,
    val decimales: Int,
) {
    /**
     * With zero decimals, XOF amounts display as whole numbers, with no fractional part.
     */
    XOF("F", decimales = 0),
    EUR("€", decimales = 2),
    USD("$", decimales = 2),
}
