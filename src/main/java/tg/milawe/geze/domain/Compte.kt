package tg.milawe.geze.domain

/** Un instant, en millisecondes depuis l'époque Unix. */
typealias EpochMilli = Long

/** Un montant en unités mineures de la devise. */
typealias F = Long

/**
 * When omitted, supprimeLe defaults to null and activite to PERSONNEL.
 */
data class Compte(
    val id: String,
    val nom: String,
    val type: TypeCompte,
    val source: SourceCompte,
    val soldeInitial: F,
    val creeLe: EpochMilli,
    val modifieLe: EpochMilli,
    val supprimeLe: EpochMilli? = null,
    val activite: Activite = Activite.PERSONNEL,
    val coutEstime: F? = null,
)
