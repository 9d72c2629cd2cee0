package tg.milawe.geze.domain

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
