/*
 * Implements ParkingDepot on top of the private "parking" SharedPreferences file, storing several
 * on/off flags and the daily rule by enum name. Getters fall back to a default when a key is
 * absent. Setters use apply(), so later reads see the new value at once while the disk write
 * finishes in the background.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences

import tg.milawe.geze.depots.ParkingDepot
import tg.milawe.geze.domain.RegleJour

/**
 * Préférences locales persistantes. Conserve les réglages d'un lancement à l'autre.
 */
class ParkingStore(private val context: Context) : ParkingDepot {

    /**
     * Fetched again on every access rather than cached; Android returns the same instance for the
     * same file name.
     */
    private val prefs: SharedPreferences get() = context.getSharedPreferences("parking", Context.MODE_PRIVATE)

    override fun encaisserALEntree(): Boolean = prefs.getBoolean(ENTREE, false)

    override fun ecrireEncaisserALEntree(actif: Boolean) {
        prefs.edit().putBoolean(ENTREE, actif).apply()
    }

    /** Règle enregistrée, ou 24 heures si aucune valeur connue n'est stockée. */
    override fun regleJour(): RegleJour =
        RegleJour.entries
            .firstOrNull { it.name == prefs.getString(JOUR, null) }
            ?: RegleJour.VINGT_QUATRE_HEURES

    override fun ecrireRegleJour(regle: RegleJour) {
        prefs.edit().putString(JOUR, regle.name).apply()
    }

    /**
     * Unlike the other flags, this one defaults to true when it was never written.
     */
    override fun couleurDemandee(): Boolean = prefs.getBoolean(COULEUR, true)

    override fun ecrireCouleurDemandee(actif: Boolean) {
        prefs.edit().putBoolean(COULEUR, actif).apply()
    }

    override fun smsPropose(): Boolean = prefs.getBoolean(SMS, false)

    override fun ecrireSmsPropose(actif: Boolean) {
        prefs.edit().putBoolean(SMS, actif).apply()
    }

    override fun rattrapageEnginsFait(): Boolean = prefs.getBoolean("rattrapage_engins", false)

    /**
     * One-way flag: nothing here resets it to false.
     */
    override fun marquerRattrapageEnginsFait() {
        prefs.edit().putBoolean("rattrapage_engins", true).apply()
    }

    /**
     * These strings are the keys stored on disk; renaming one makes previously saved values
     * unreadable, and the getters fall back to their defaults.
     */
    private companion object {
        const val ENTREE = "encaisserALEntree"
        const val JOUR = "regleJour"
        const val COULEUR = "couleurDemandee"
        const val SMS = "smsPropose"
    }
}
