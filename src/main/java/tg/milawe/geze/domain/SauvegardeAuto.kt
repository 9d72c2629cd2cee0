package tg.milawe.geze.domain

import kotlin.time.Instant
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.YearMonth
import kotlinx.datetime.toLocalDateTime

/**
 * Les sauvegardes automatiques du journal, selon un rythme choisi ; seules les plus récentes
 * sont gardées.
 */
object SauvegardeAuto {
    /** Le nombre de sauvegardes automatiques gardées par défaut. */
    const val A_GARDER = 7

    /** Vrai si le fournisseur du dossier n'est pas le stockage local du téléphone. */
    fun estDossierDistant(autorite: String) = autorite != STOCKAGE_LOCAL

    /**
     * This is the authority of the Android external storage documents provider; any other
     * authority counts as remote.
     */
    const val STOCKAGE_LOCAL = "com.android.externalstorage.documents"

    /**
     * Renaming the prefix or suffix stops older files from matching estUnFichierAuto, so they
     * would never be purged.
     */
    const val PREFIXE = "geze-auto-"
    const val SUFFIXE = ".json"

    /**
     * Y a-t-il à sauvegarder maintenant ? Jamais au rythme JAMAIS, toujours sans réussite
     * précédente, et sinon quand le jour (quotidien), la semaine, comparée par son lundi
     * (hebdomadaire), ou le mois (mensuel) a changé depuis la dernière réussite.
     */
    fun doitSauvegarder(
        rythme: RythmeSauvegarde,
        derniereReussie: Long?,
        maintenant: Long,
        zone: TimeZone,
    ): Boolean = when {
        // Tested before derniereReussie, so JAMAIS never saves, not even the first time.
        rythme == RythmeSauvegarde.JAMAIS -> false
        derniereReussie == null -> true
        else -> {
            val jadis = jourDe(derniereReussie, zone)
            val auj = jourDe(maintenant, zone)
            when (rythme) {
                RythmeSauvegarde.QUOTIDIEN -> jadis != auj
                // The same Monday means the same week, so a Monday after a Sunday saves, while a
                // Sunday after that week's Monday does not.
                RythmeSauvegarde.HEBDOMADAIRE -> lundiDe(jadis) != lundiDe(auj)
                RythmeSauvegarde.MENSUEL -> YearMonth(jadis.year, jadis.month) != YearMonth(auj.year, auj.month)
                RythmeSauvegarde.JAMAIS -> false
            }
        }
    }

    private fun lundiDe(jour: LocalDate) = precedentOuMeme(jour, DayOfWeek.MONDAY)

    private fun jourDe(millis: Long, zone: TimeZone) =
        Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone).date

    /** Le nom du fichier d'un jour donné : la date ISO fait le tri alphabétique comme le tri des
     *  dates, le plus récent en dernier. */
    fun nomFichier(jour: LocalDate) = "$PREFIXE$jour$SUFFIXE"

    /** Vrai si le nom est celui d'une sauvegarde auto : le préfixe, une date ISO et le suffixe. */
    fun estUnFichierAuto(nom: String): Boolean {
        if (!nom.startsWith(PREFIXE) || !nom.endsWith(SUFFIXE)) return false
        val date = nom.removePrefix(PREFIXE).removeSuffix(SUFFIXE)
        // A name with the prefix and suffix but no valid ISO date is neither purged nor counted.
        return runCatching { LocalDate.parse(date) }.isSuccess
    }

    /** Les noms à effacer : toutes les sauvegardes auto, sauf les `garder` plus récentes. */
    fun aPurger(noms: List<String>, garder: Int = A_GARDER): List<String> =
        noms.filter(::estUnFichierAuto).sortedDescending().drop(garder)
}
