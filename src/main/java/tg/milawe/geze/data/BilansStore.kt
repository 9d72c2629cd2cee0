/*
 * Keeps one on/off flag per RythmeBilan in a private SharedPreferences file. Every read goes
 * through actif, so a rythme never written reads as false, and actifs and auMoinsUn always agree
 * with it.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.BilansDepot
import tg.milawe.geze.domain.RythmeBilan

/**
 * Mémoire des trois rappels de bilan : quotidien, hebdomadaire, mensuel.
 * Bascules indépendantes, gardées dans les SharedPreferences.
 *
 * Le quotidien utilise la clé « actif ».
 */
class BilansStore(context: Context) : BilansDepot {

    private val app = context.applicationContext
    /**
     * Only the application context is held, so no Activity is kept alive; the preferences are
     * looked up again on each access.
     */
    private val prefs: SharedPreferences get() = app.getSharedPreferences(FICHIER, Context.MODE_PRIVATE)

    fun actif(rythme: RythmeBilan): Boolean = prefs.getBoolean(cle(rythme), false)

    override fun definirActif(rythme: RythmeBilan, actif: Boolean) {
        // apply saves to disk in the background, while the new value is readable at once.
        prefs.edit().putBoolean(cle(rythme), actif).apply()
    }

    override fun actifs(): Set<RythmeBilan> = RythmeBilan.entries.filterTo(mutableSetOf()) { actif(it) }

    override fun auMoinsUn(): Boolean = RythmeBilan.entries.any { actif(it) }

    private companion object {
        const val FICHIER = "rappel_soir"
        /**
         * The when is exhaustive, so a new RythmeBilan will not compile without a key; renaming a
         * key turns its saved toggle back to false.
         */
        fun cle(rythme: RythmeBilan) = when (rythme) {
            RythmeBilan.QUOTIDIEN -> "actif"
            RythmeBilan.HEBDOMADAIRE -> "hebdo"
            RythmeBilan.MENSUEL -> "mensuel"
        }
    }
}
