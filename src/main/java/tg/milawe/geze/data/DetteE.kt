package tg.milawe.geze.data

/**
 * Une dette brute telle que stockée ; la date d'échéance est optionnelle.
 */
data class DetteE(
    val id: String,
    val sens: String,
    val montantInitial: Long,
    val personneId: String?,
    val compteConcerneId: String?,
    val motif: String?,
    val echeanceMillis: Long?,
    /** Rappel à l'échéance si vrai. */
    val rappel: Boolean,
    /** Jours de rappel d'avance ; null = aucun rappel d'avance. */
    val rappelsJours: String?,
    val dateMillis: Long,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
)
