package tg.milawe.geze.data

import android.content.Context
import tg.milawe.geze.depots.LectureSmsDepot
import tg.milawe.geze.domain.maintenant

/**
 * Mémoire de la lecture des SMS, dans les préférences privées :
 *  - le bouton (`actif`) et le moment où il a été branché (`depuis`) ;
 *  - le réglage d'avertissement (`prevenir`) ;
 *  - les SMS déjà traités (`traites`).
 */
class LectureSmsStore(private val context: Context) : LectureSmsDepot {

    private val prefs get() = context.getSharedPreferences("lecture_sms", Context.MODE_PRIVATE)

    /**
     * Because this is always true, actif() comes down to the stored flag.
     */
    override fun disponible(): Boolean = true

    /** Le bouton du réglage. Toujours faux si la lecture n'est pas disponible. */
    override fun actif(): Boolean = disponible() && prefs.getBoolean("actif", false)

    /** Branche ou débranche la lecture. Brancher note le moment. */
    override fun ecrireActif(actif: Boolean) {
        // The inner apply { } is Kotlin's scope function on the editor, and the trailing apply()
        // saves. Switching off leaves the old depuis in place.
        prefs.edit().putBoolean("actif", actif).apply {
            if (actif) putLong("depuis", maintenant())
        }.apply()
    }

    /** Le moment du branchement, en ms ; 0 tant que la lecture n'a jamais été
     *  branchée. */
    override fun depuis(): Long = prefs.getLong("depuis", 0L)

    /** Le réglage d'avertissement. */
    override fun prevenir(): Boolean = prefs.getBoolean("prevenir", true)

    /**
     * This only changes the warning setting, not whether reading is on.
     */
    override fun ecrirePrevenir(actif: Boolean) {
        prefs.edit().putBoolean("prevenir", actif).apply()
    }

    /** Les identifiants des SMS déjà traités. */
    override fun traites(): Set<Long> = prefs.getStringSet("traites", emptySet())
        .orEmpty()
        .mapNotNull { it.toLongOrNull() }
        .toSet()

    override fun marquerTraite(id: Long) {
        // The set is copied because the one from getStringSet must not be changed in place. Adding
        // an id that is already there leaves the set as it was.
        val traites = prefs.getStringSet("traites", emptySet()).orEmpty().toMutableSet()
        traites.add(id.toString())
        prefs.edit().putStringSet("traites", traites).apply()
    }
}
