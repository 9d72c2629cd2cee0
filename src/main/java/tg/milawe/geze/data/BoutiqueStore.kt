/*
 * Stores the shop's identity in the private "boutique" preferences and keeps its logo as a file in
 * the app's private files directory. Text setters trim their input and save with apply(), so the
 * write to disk is asynchronous. Text getters return "" when the key is absent, while the receipt
 * format, colour, logo size and WhatsApp getters return null to mean never set. enregistrerLogo
 * copies an image from a content URI into the logo file, chargerLogo decodes that file at reduced
 * size, and aUnLogo and effacerLogo only check or delete the same file.
 */
package tg.milawe.geze.data

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.io.FileOutputStream
import tg.milawe.geze.depots.BoutiqueDepot

/**
 * Conserve l'identité de la boutique : son NOM et ses autres textes et réglages
 * (dans les préférences), et son LOGO.
 *
 * Le logo est copié dans le stockage privé de l'app (fichier « logo-boutique.png »)
 * et lu directement depuis ce fichier.
 */
class BoutiqueStore(private val context: Context) : BoutiqueDepot {

    /**
     * A getter rather than a stored field, so SharedPreferences is looked up on every access
     * through the Context.
     */
    private val prefs get() = context.getSharedPreferences("boutique", Context.MODE_PRIVATE)
    /**
     * The name is fixed whatever the copied image's real format, and BitmapFactory reads the
     * file's content rather than its extension.
     */
    private val fichierLogo: File get() = File(context.filesDir, "logo-boutique.png")

    override fun lireNom(): String = prefs.getString("nom", "") ?: ""
    override fun ecrireNom(nom: String) = prefs.edit().putString("nom", nom.trim()).apply()

    override fun lireSousTitre(): String = prefs.getString("sousTitre", "") ?: ""
    override fun ecrireSousTitre(texte: String) = prefs.edit().putString("sousTitre", texte.trim()).apply()

    override fun lirePied(): String = prefs.getString("pied", "") ?: ""
    override fun ecrirePied(pied: String) = prefs.edit().putString("pied", pied.trim()).apply()

    override fun lireLieu(): String = prefs.getString("lieu", "") ?: ""
    override fun ecrireLieu(lieu: String) = prefs.edit().putString("lieu", lieu.trim()).apply()

    // « Parking » : vide par défaut.
    override fun lireNomParking(): String = prefs.getString("nomParking", "") ?: ""
    override fun ecrireNomParking(nom: String) = prefs.edit().putString("nomParking", nom.trim()).apply()

    override fun lireFormatRecu(): String? = prefs.getString("formatRecu", null)
    override fun ecrireFormatRecu(nom: String) = prefs.edit().putString("formatRecu", nom).apply()

    // null = pas encore choisi.
    override fun lireCouleurRecu(): String? = prefs.getString("couleurRecu", null)
    /**
     * Storing null under a key removes it, so after ecrireCouleurRecu(null) the getter reports
     * "not chosen yet" again.
     */
    override fun ecrireCouleurRecu(nom: String?) = prefs.edit().putString("couleurRecu", nom).apply()

    // Le logo n'est PAS imprimé par défaut.
    override fun lireLogoImprime(): Boolean = prefs.getBoolean("logoImprime", false)
    override fun ecrireLogoImprime(oui: Boolean) = prefs.edit().putBoolean("logoImprime", oui).apply()

    // null = jamais réglé.
    override fun lireTailleLogo(): String? = prefs.getString("tailleLogo", null)
    override fun ecrireTailleLogo(nom: String) = prefs.edit().putString("tailleLogo", nom).apply()

    // null = jamais réglé.
    override fun lireEnvoiWhatsApp(): String? = prefs.getString("envoiWhatsApp", null)
    override fun ecrireEnvoiWhatsApp(nom: String) = prefs.edit().putString("envoiWhatsApp", nom).apply()

    override fun chargerLogo(): ImageBitmap? {
        val f = fichierLogo
        if (!f.exists()) return null
        // Décodage sous-échantillonné : chaque côté est ramené à 512 px au plus.
        val borne = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.path, borne)
        // The first pass reads only the dimensions; a missing width means the file could not be
        // decoded as an image, so no bitmap is returned.
        if (borne.outWidth <= 0) return null
        var echantillon = 1
        // The sample size doubles until both sides fit within 512 px. For example, with a
        // 2000×1500 image, 2000/2 is still above 512 but 2000/4 = 500 and 1500/4 = 375, so
        // echantillon stops at 4.
        while (borne.outWidth / echantillon > 512 || borne.outHeight / echantillon > 512) {
            echantillon *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = echantillon }
        return BitmapFactory.decodeFile(f.path, options)?.asImageBitmap()
    }

    /**
     * Any exception gives false. If the resolver returns no stream, nothing is copied and the
     * result only reflects whether an earlier logo file already exists.
     */
    override fun enregistrerLogo(uri: String): Boolean = runCatching {
        context.contentResolver.openInputStream(Uri.parse(uri))?.use { entree ->
            FileOutputStream(fichierLogo).use { sortie -> entree.copyTo(sortie) }
        }
        fichierLogo.exists()
    }.getOrDefault(false)

    override fun effacerLogo() {
        // Deletion errors are swallowed, and a missing file is simply left as is.
        runCatching { fichierLogo.delete() }
    }

    override fun aUnLogo(): Boolean = fichierLogo.exists()
}
