/*
 * Stores savings reminder settings per goal, plus the goals marked done for one day, all in the
 * "rappels_epargne" preferences. ecrire encodes each setting as "actif;jour;heure", and lire
 * parses it back for tous. Done-sets sit under keys prefixed "fait.", which tous skips.
 */
package tg.milawe.geze.data

import android.content.Context
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import tg.milawe.geze.depots.RappelsEpargneDepot
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.ReglageRappel

/**
 * Rappels d'épargne programmés, sur l'appareil.
 *
 * - `<objectifId>` → "actif;jour;heure" — le réglage de chaque objectif
 *   (jour = index DayOfWeek + 1, 0 = aucun jour) ;
 * - `fait.<date>` → l'ensemble des objectifs déjà notés ce jour-là.
 */
class RappelsEpargneStore(private val context: Context) : RappelsEpargneDepot {

    private val prefs get() = context.getSharedPreferences("rappels_epargne", Context.MODE_PRIVATE)

    /**
     * Values that are not strings, or that lire rejects, are dropped silently.
     */
    override fun tous(): Map<String, ReglageRappel> = prefs.all.entries
        .filterNot { (cle, _) -> cle.startsWith(FAIT) }
        .mapNotNull { (cle, valeur) -> lire(valeur as? String ?: return@mapNotNull null)?.let { cle to it } }
        .toMap()

    override fun ecrire(objectifId: String, reglage: ReglageRappel) {
        // MONDAY (ordinal 0) becomes 1 and SUNDAY becomes 7, so an active Monday 18 h setting is
        // stored as "1;1;18".
        val jour = reglage.jour?.let { it.ordinal + 1 } ?: 0
        prefs.edit()
            .putString(objectifId, "${if (reglage.actif) 1 else 0};$jour;${reglage.heure}")
            .apply()
    }

    fun faitsLe(jour: LocalDate): Set<String> =
        prefs.getStringSet("$FAIT$jour", emptySet()).orEmpty()

    /** Note les objectifs `ids` pour la date `jour` et oublie les autres jours. */
    fun noter(ids: Collection<String>, jour: LocalDate) {
        val editeur = prefs.edit()
        // Every other date's done-set is removed, so only the date passed here survives.
        val obsoletes = prefs.all.keys.filter { it.startsWith(FAIT) && it != "$FAIT$jour" }
        obsoletes.forEach { editeur.remove(it) }
        // Merging with the stored set makes repeated calls on the same day accumulate ids.
        editeur.putStringSet("$FAIT$jour", faitsLe(jour) + ids).apply()
    }

    private fun lire(texte: String): ReglageRappel? {
        val morceaux = texte.split(';')
        if (morceaux.size != 3) return null
        // 0 or any value outside 1..7 yields no day.
        val jour = morceaux[1].toIntOrNull()?.takeIf { it in 1..7 }?.let { DayOfWeek.entries[it - 1] }
        // An unparseable hour, or one outside Epargne.HEURES_RAPPEL, falls back to 18.
        val heure = morceaux[2].toIntOrNull()?.takeIf { it in Epargne.HEURES_RAPPEL } ?: 18
        // Any first field other than "0" counts as active.
        return ReglageRappel(actif = morceaux[0] != "0", jour = jour, heure = heure)
    }

    private companion object {
        const val FAIT = "fait."
    }
}
