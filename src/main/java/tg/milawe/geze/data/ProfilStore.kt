/*
 * Keeps a local profile made of an optional name and an avatar photo. The name lives in the
 * "profil" shared preferences, and the photo is a file named profil.jpg in the app's files
 * directory. enregistrerPhoto copies the picked content URI byte for byte into that file, then
 * goes through chargerPhoto. chargerPhoto reads the image bounds first and then decodes a
 * downsampled bitmap.
 */
package tg.milawe.geze.data

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.io.FileOutputStream
import tg.milawe.geze.depots.ProfilDepot

/** Profil personnel (nom facultatif + avatar) : tout reste local, sur l'appareil. */
class ProfilStore(private val context: Context) : ProfilDepot {

    private val fichier: File get() = File(context.filesDir, "profil.jpg")

    private val prefs get() = context.getSharedPreferences("profil", Context.MODE_PRIVATE)

    override fun chargerPhoto(): ImageBitmap? {
        if (!fichier.exists()) return null
        val bornes = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(fichier.path, bornes)
        // A non-positive width means the bounds decode could not read an image, so no photo is
        // shown.
        if (bornes.outWidth <= 0) return null
        // Sous-échantillonne jusqu'à 256 px au plus : économise la mémoire.
        var echelle = 1
        // The factor doubles until both sides fit within 256 px. For example, 1000×600 gives 1,
        // then 2 (500×300), then 4 (250×150).
        while (bornes.outWidth / echelle > 256 || bornes.outHeight / echelle > 256) echelle *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = echelle }
        return BitmapFactory.decodeFile(fichier.path, options)?.asImageBitmap()
    }

    override fun enregistrerPhoto(uri: String): ImageBitmap? {
        return try {
            // If the resolver returns no stream, nothing is copied and chargerPhoto still returns
            // any earlier photo.
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { entree ->
                FileOutputStream(fichier).use { sortie -> entree.copyTo(sortie) }
            }
            chargerPhoto()
        } catch (e: Exception) {
            null
        }
    }

    override fun effacerPhoto() {
        runCatching { fichier.delete() }
    }

    /**
     * A missing name reads as the empty string, and written names are stored trimmed.
     */
    override fun lireNom(): String = prefs.getString("nom", "") ?: ""

    override fun ecrireNom(nom: String) {
        prefs.edit().putString("nom", nom.trim()).apply()
    }
}
