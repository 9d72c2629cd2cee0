package tg.milawe.geze.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.io.FileOutputStream
import tg.milawe.geze.depots.PhotosEpargneDepot

/**
 * Photos de poche des objectifs d'épargne. L'image est **copiée** dans le
 * stockage privé de l'application (`filesDir/epargne/`) : le programme
 * travaille sur sa propre copie, qui ne s'efface pas si l'on range la photo
 * d'origine. Le redimensionnement au chargement évite la saturation mémoire
 * d'une grande photo affichée telle quelle.
 */
class PhotosEpargneStore(
    private val context: Context,
) : PhotosEpargneDepot {

    /**
     * The folder is re-created on every access, in case it was removed since the last call.
     */
    private val dossier: File get() = File(context.filesDir, DOSSIER).apply { mkdirs() }

    override fun enregistrer(objectifId: String, uri: String): String? = try {
        // The timestamp lets a new photo for the same objective get its own file instead of
        // overwriting the old one.
        val cible = File(dossier, "$objectifId-${System.currentTimeMillis()}.jpg")
        // openInputStream may return null. In that case, as on any exception, the method returns
        // null.
        val copie = context.contentResolver.openInputStream(Uri.parse(uri))?.use { entree ->
            FileOutputStream(cible).use { sortie -> entree.copyTo(sortie) }
        }
        if (copie == null) null else cible.absolutePath
    } catch (e: Exception) {
        null
    }

    override fun charger(chemin: String): ImageBitmap? = try {
        val fichier = File(chemin)
        if (!fichier.exists()) null else {
            // Sous-échantillonnage en deux temps : on lit les dimensions
            // d'abord, puis on décode réduit à MAX_PX max.
            val bornes = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(fichier.path, bornes)
            // A width of 0 or less means the file could not be read as an image.
            if (bornes.outWidth <= 0) null else {
                var facteur = 1
                // The sample size doubles until both sides fit. For example, 3000×2000 gives 1, 2,
                // 4, then 8, which yields 375×250.
                while (bornes.outWidth / facteur > MAX_PX || bornes.outHeight / facteur > MAX_PX) {
                    facteur *= 2
                }
                val opts = BitmapFactory.Options().apply { inSampleSize = facteur }
                BitmapFactory.decodeFile(fichier.path, opts)?.let { bitmap ->
                    redresser(bitmap, fichier.path).asImageBitmap()
                }
            }
        }
    } catch (e: Exception) {
        null
    }

    override fun effacer(chemin: String) {
        runCatching {
            val fichier = File(chemin)
            // On n'efface que ce qui est notre copie privée, jamais la photo
            // d'origine.
            if (fichier.parentFile?.canonicalPath == dossier.canonicalPath) fichier.delete()
        }
    }

    /**
     * Réapplique l'orientation EXIF : la photo peut être enregistrée
     * « couchée », le sens étant indiqué dans l'étiquette. On redresse au
     * décodage pour que l'affichage n'ait pas à s'en occuper.
     */
    private fun redresser(image: Bitmap, chemin: String): Bitmap {
        val orientation = ExifInterface(chemin).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL,
        )
        // Only rotations are applied. Mirrored or unknown orientations keep the bitmap unchanged.
        val degres = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return image
        }
        val matrice = Matrix().apply { postRotate(degres) }
        // Passing true filters the pixels for a smoother rotated image.
        return Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrice, true)
    }

    companion object {
        const val DOSSIER = "epargne"

        /** Côté maximal, en pixels, d'une photo décodée. */
        private const val MAX_PX = 512
    }
}
