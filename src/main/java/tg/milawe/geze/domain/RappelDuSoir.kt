package tg.milawe.geze.domain

import kotlin.time.Instant

import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Le rappel du soir : prévient que rien n'est encore noté pour aujourd'hui.
 *
 * Pur — sans horloge ni système : l'heure du monde et le fuseau arrivent en argument.
 */
object RappelDuSoir {

    /** 20 h. */
    const val HEURE = 20

    /**
     * Est-ce qu'au moins une opération non supprimée de [operations] a été créée aujourd'hui
     * (heure du monde, [maintenantMillis]) ?
     */
    fun aNoteAujourdHui(operations: List<Operation>, maintenantMillis: Long, zone: TimeZone): Boolean {
        // Today is the calendar date in the given zone, so the same instant can count as today in
        // one zone and yesterday in another.
        val aujourdHui = Instant.fromEpochMilliseconds(maintenantMillis).toLocalDateTime(zone).date
        // Deleted operations never count, and the creation instant is what is checked, not any
        // other date the operation carries.
        return operations.any { it.supprimeLe == null && Instant.fromEpochMilliseconds(it.creeLe).toLocalDateTime(zone).date == aujourdHui }
    }

    /** Faut-il poster la notification maintenant ? */
    fun doitPrevenir(operations: List<Operation>, maintenantMillis: Long, zone: TimeZone): Boolean =
        !aNoteAujourdHui(operations, maintenantMillis, zone)

    /**
     * Le visage qui s'ouvre au soir : des chiffres si la fenêtre du bilan porte une opération ;
     * sinon le silence si le bilan est quotidien et qu'une opération a été notée aujourd'hui ;
     * sinon une invitation.
     */
    fun visageDuSoir(
        rythme: RythmeBilan,
        dansLaFenetre: List<Operation>,
        toutes: List<Operation>,
        maintenantMillis: Long,
        zone: TimeZone,
    ): VisageDuSoir = when {
        // Checked first: figures win even when the rhythm is daily and something was noted today.
        dansLaFenetre.isNotEmpty() -> VisageDuSoir.CHIFFRES
        rythme == RythmeBilan.QUOTIDIEN && aNoteAujourdHui(toutes, maintenantMillis, zone) -> VisageDuSoir.SILENCE
        else -> VisageDuSoir.INVITATION
    }

    /** L'instant du prochain envoi : 20 h aujourd'hui si l'on n'y est pas encore, sinon demain. */
    fun prochainEnvoi(maintenantMillis: Long, zone: TimeZone): Long {
        val aujourdHui = Instant.fromEpochMilliseconds(maintenantMillis).toLocalDateTime(zone).date
        val ceSoir = aujourdHui.atTime(HEURE, 0).toInstant(zone).toEpochMilliseconds()
        // Strictly later: at exactly 20:00 the send moves to tomorrow, so it never fires twice for
        // one evening.
        if (ceSoir > maintenantMillis) return ceSoir
        // Recomputing 20 h on the next date, rather than adding 24 h to ceSoir, keeps the local
        // hour across a clock change.
        return aujourdHui.plusJours(1).atTime(HEURE, 0).toInstant(zone).toEpochMilliseconds()
    }
}
