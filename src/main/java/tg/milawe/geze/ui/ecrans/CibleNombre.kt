/*
 * Sealed number targets: Quantite and Prix hold an index, NouvelArticle a name, Remise nothing.
 */
package tg.milawe.geze.ui.ecrans

sealed class CibleNombre {
    data class Quantite(
        val index: Int,
    ) : CibleNombre()

    data class Prix(
        val index: Int,
    ) : CibleNombre()

    data class NouvelArticle(
        val nom: String,
    ) : CibleNombre()

    data object Remise : CibleNombre()
}
