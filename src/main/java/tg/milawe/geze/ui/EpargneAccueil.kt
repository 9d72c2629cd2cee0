/*
 * Holds the home savings banner's data (total, goals, photos by key) and its tap callbacks.
 */
package tg.milawe.geze.ui

import androidx.compose.ui.graphics.ImageBitmap

/** Le bandeau « épargne » de l'accueil. */
class EpargneAccueil(
    val porte: (() -> Unit)?,
    val total: Long?,
    val objectifs: List<FicheObjectif>,
    val photos: Map<String, ImageBitmap>,
    val surObjectif: (String) -> Unit,
    val surNouvel: () -> Unit,
) {
    companion object {
        /**
         * Empty value: nulls, no goals, no-op callbacks.
         */
        val AUCUNE = EpargneAccueil(null, null, emptyList(), emptyMap(), {}, {})
    }
}
