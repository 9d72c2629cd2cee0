package tg.milawe.geze.data

import android.content.Context
import tg.milawe.geze.depots.ImprimanteDepot

/** L'imprimante choisie par l'utilisateur, mémorisée localement sur l'appareil :
 *  son nom, son adresse et la largeur du papier. */
class ImprimanteStore(private val context: Context) : ImprimanteDepot {

    /**
     * The file is read again on each access, and stays private to the app.
     */
    private val prefs get() = context.getSharedPreferences("imprimante", Context.MODE_PRIVATE)

    /** L'adresse MAC de l'imprimante choisie (`XX:XX:XX:XX:XX:XX`), ou `null`. */
    override fun lireAdresse(): String? = prefs.getString("adresse", null)

    /** Son nom lisible (pour l'afficher dans les réglages), ou vide. */
    override fun lireNom(): String = prefs.getString("nom", "") ?: ""

    /** Retient l'imprimante choisie. */
    override fun choisir(nom: String, adresse: String) {
        // Name and address go in one edit so they are saved together; apply() writes to disk in
        // the background.
        prefs.edit().putString("nom", nom).putString("adresse", adresse).apply()
    }

    /** Oublie l'imprimante choisie. */
    override fun oublier() {
        prefs.edit().remove("nom").remove("adresse").apply()
    }

    /**
     * Le format du papier de l'imprimante, en millimètres (`58` ou `80`).
     * Défaut : 58.
     */
    override fun lireLargeurMm(): Int = prefs.getInt("largeurMm", 58)

    /** Retient le format du papier (toute valeur autre que 80 retombe sur 58). */
    override fun ecrireLargeurMm(mm: Int) {
        // Only 58 and 80 are ever stored here: 76 is saved as 58. lireLargeurMm() does not check
        // the value again.
        prefs.edit().putInt("largeurMm", if (mm == 80) 80 else 58).apply()
    }
}
