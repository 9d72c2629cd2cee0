package tg.milawe.geze.depots

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Le profil du téléphone : le nom et la photo de la personne propriétaire.
 */
interface ProfilDepot {
    fun lireNom(): String
    fun ecrireNom(nom: String)

    fun chargerPhoto(): ImageBitmap?

    /**
     * Returns the image, so the caller need not call chargerPhoto() again.
     */
    fun enregistrerPhoto(uri: String): ImageBitmap?

    fun effacerPhoto()
}
