package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.PosteDepot

/**
 * Stockage du poste (opérateur en cours, depuis quand, porte fermée, actif,
 * titulaire) en SharedPreferences, propre à l'**appareil**.
 */
class PosteStore(private val context: Context) : PosteDepot {

    /**
     * The "poste" file is private to the app and is looked up again on each call.
     */
    private fun prefs(): SharedPreferences =
        context.getSharedPreferences("poste", Context.MODE_PRIVATE)

    override fun lireOperateurId(): String? = prefs().getString("operateurId", null)

    /**
     * Returns 0 when no operator has been recorded.
     */
    override fun lireDepuis(): Long = prefs().getLong("depuis", 0L)

    /**
     * Both keys go in one edit, so they are saved together. apply writes to disk in the
     * background.
     */
    override fun ecrire(operateurId: String, depuis: Long) {
        prefs().edit().putString("operateurId", operateurId).putLong("depuis", depuis).apply()
    }

    override fun effacer() {
        prefs().edit().remove("operateurId").remove("depuis").apply()
    }

    /** Indique si la porte a été fermée ; faux par défaut. */
    override fun lireFerme(): Boolean = prefs().getBoolean("ferme", false)

    /**
     * The station counts as active until set otherwise.
     */
    override fun lireActif(): Boolean = prefs().getBoolean("actif", true)

    override fun ecrireActif(actif: Boolean) {
        prefs().edit().putBoolean("actif", actif).apply()
    }

    override fun ecrireFerme(ferme: Boolean) {
        prefs().edit().putBoolean("ferme", ferme).apply()
    }

    /**
     * Le titulaire laissé sur le poste. Son écriture passe par `commit`,
     * synchrone, et non par `apply`.
     */
    override fun lireTitulaire(): String? = prefs().getString("titulaire", null)

    override fun ecrireTitulaire(operateurId: String?) {
        prefs().edit().apply {
            if (operateurId == null) remove("titulaire") else putString("titulaire", operateurId)
            // commit blocks the calling thread until the value is written to disk.
            commit()
        }
    }
}
