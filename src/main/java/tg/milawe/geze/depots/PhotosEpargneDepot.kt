package tg.milawe.geze.depots

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Les photos des objectifs d'épargne.
 */
interface PhotosEpargneDepot {
    /** Enregistre l'image d'un objectif ; rend le chemin où la chercher. */
    fun enregistrer(objectifId: String, uri: String): String?

    /** Charge l'image rangée à ce chemin. */
    fun charger(chemin: String): ImageBitmap?

    /** Efface l'image rangée à ce chemin. */
    fun effacer(chemin: String)
}
