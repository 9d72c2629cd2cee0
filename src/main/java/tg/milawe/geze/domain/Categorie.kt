package tg.milawe.geze.domain

/** Une catégorie de flux. */
data class Categorie(
  val id: String,
  val nom: String,
  val icone: String,
  /** Le flux auquel la catégorie s'applique. */
  val pour: PourFlux,
  val creeLe: Long,
  val modifieLe: Long,
  /** Horodatage de la suppression, `null` tant qu'elle n'est pas supprimée. */
  val supprimeLe: Long? = null,
)
