package tg.milawe.geze.depots

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Ce que montre l'écran de l'équipe : une puce par vendeur et l'état de la sauvegarde.
 * Fonctions pures, sans réseau.
 */
object EquipeEnDirect {

    /** Un vendeur, résumé à partir de ses ventes. */
    data class Puce(
        val nom: String,
        val lettre: String?,
        val derniere: Long,
        val quand: String,
        val nbTickets: Int,
        val total: Long,
        val nouvelles: Int,
        val estMoi: Boolean,
    )

    /** L'état à dire en phrase. */
    sealed interface Situation {
        /** À jour ; `depuis` dit quand, si une réussite est connue. */
        data class AJour(val depuis: String?) : Situation

        /** Pas de réseau ; `aJourA` dit l'heure de la dernière réussite, si elle est connue. */
        data class SansReseau(val aJourA: String?) : Situation

        /** La sauvegarde en ligne est arrêtée. */
        data object Arretee : Situation

        /** Ce poste a été retiré de la boutique. */
        data object Debranche : Situation
    }

    /**
     * Dit quand a eu lieu `instant` : « à l'instant » sous une minute, en minutes sous une heure,
     * sinon l'heure ou le jour.
     */
    fun quand(instant: Long, maintenant: Long, zone: TimeZone): String {
        val ecart = maintenant - instant
        // A negative gap, meaning the instant is later than now, skips both ranges and shows a
        // clock time or a date. The minutes are truncated: a gap of 150_000 ms gives "il y a 2
        // min".
        if (ecart in 0 until 60_000) return "à l'instant"
        if (ecart in 60_000 until 3_600_000) return "il y a ${ecart / 60_000} min"
        return heureOuJour(instant, maintenant, zone)
    }

    private fun heureOuJour(instant: Long, maintenant: Long, zone: TimeZone): String {
        val quand = Instant.fromEpochMilliseconds(instant).toLocalDateTime(zone)
        val aujourdHui = Instant.fromEpochMilliseconds(maintenant).toLocalDateTime(zone).date
        // The minutes are dropped on the hour, so 9:00 gives "9 h" and 9:05 gives "9 h 05".
        val h = "${quand.hour} h" + if (quand.minute == 0) "" else
            " ${quand.minute.toString().padStart(2, '0')}"
        // Days are compared in `zone`, so the same instant can be "hier" in one zone and "à" in
        // another. Older days show day and month only, such as "le 03/07", with no year.
        return when (quand.date) {
            aujourdHui -> "à $h"
            aujourdHui.minus(1, DateTimeUnit.DAY) -> "hier à $h"
            else -> "le ${quand.day.toString().padStart(2, '0')}/" +
                quand.monthNumber.toString().padStart(2, '0')
        }
    }

    /** Une vente : son id, son vendeur, sa lettre, son heure et son total. */
    data class Vendu(val venteId: String, val vendeur: String?, val lettre: String?, val le: Long, val total: Long)

    /**
     * Les puces. Un vendeur non renseigné n'a pas de puce. La mienne d'abord, puis de la plus
     * récente à la plus ancienne, puis par nom.
     *
     * `nouvelles` = les ids des ventes à compter comme nouvelles.
     */
    fun puces(
        vendus: List<Vendu>,
        moi: String?,
        nouvelles: Set<String>,
        maintenant: Long,
        zone: TimeZone,
    ): List<Puce> = vendus
        .filter { !it.vendeur.isNullOrBlank() }
        .groupBy { it.vendeur!!.trim() }
        .map { (nom, lignes) ->
            val derniere = lignes.maxBy { it.le }
            // `derniere` is the sale with the greatest `le`. On a tie, maxBy keeps the first one
            // in list order. The chip's letter comes from that sale only, and a blank letter
            // becomes null.
            Puce(
                nom = nom,
                lettre = derniere.lettre?.trim()?.takeIf { it.isNotEmpty() },
                quand = quand(derniere.le, maintenant, zone),
                derniere = derniere.le,
                nbTickets = lignes.size,
                total = lignes.sumOf { it.total },
                nouvelles = lignes.count { it.venteId in nouvelles },
                estMoi = moi != null && nom == moi.trim(),
            )
        }
        .sortedWith(compareByDescending<Puce> { it.estMoi }.thenByDescending { it.derniere }.thenBy { it.nom })

    /**
     * La ligne de l'état. null quand ce poste n'est pas branché, ou quand le tour ne permet
     * rien d'affirmer.
     *
     * @param reussie l'heure de la dernière réussite, si elle est connue.
     */
    fun situation(
        branche: Boolean,
        tour: TourDescente?,
        reussie: Long?,
        maintenant: Long,
        zone: TimeZone,
    ): Situation? {
        if (!branche) return null
        // This `when` has no else, so a new TourDescente value will not compile until it is
        // handled here.
        return when (tour) {
            // Sans tour connu, on se dit à jour.
            null, TourDescente.A_JOUR -> Situation.AJour(reussie?.let { quand(it, maintenant, zone) })
            // This uses heureOuJour, not quand, so the phrase always reads "à jour à 9 h" or "à
            // jour le 03/07" and never "il y a …".
            TourDescente.PANNE -> Situation.SansReseau(reussie?.let { heureOuJour(it, maintenant, zone) })
            TourDescente.ARRETEE -> Situation.Arretee
            TourDescente.REFUSEE -> Situation.Debranche
            // No line is shown for these rounds.
            TourDescente.PAS_APPAIRE -> null
            TourDescente.CARNET_SEUL -> null
        }
    }

    /** La phrase courte de l'état. */
    fun phrase(s: Situation, appareil: String = "téléphone"): String = when (s) {
        is Situation.AJour -> "À jour" + (s.depuis?.let { " · $it" } ?: "")
        is Situation.SansReseau -> "Pas de réseau" + (s.aJourA?.let { " — à jour $it" } ?: "")
        Situation.Arretee -> "La sauvegarde en ligne est arrêtée"
        Situation.Debranche -> "Ce $appareil n'est plus branché à la boutique"
    }

    /** La ligne qui précise l'état ; rien quand tout est à jour. */
    fun detail(s: Situation, appareil: String = "téléphone"): String? = when (s) {
        is Situation.AJour -> null
        is Situation.SansReseau -> "Vos ventes sont gardées ici et partent dès que le réseau revient."
        Situation.Arretee -> "Vos ventes restent sur ce $appareil et rien ne s'efface. Mais les ventes" +
            " des autres postes n'arrivent plus ici, et les vôtres ne partent plus. Tout repart au" +
            " renouvellement, dans Mon compte."
        Situation.Debranche -> "Il a été retiré dans « Vos appareils ». Ce qui est ici reste ici." +
            " Pour recevoir à nouveau la boutique, rebranchez-le depuis Mon compte."
    }
}
