package tg.milawe.geze.travail

/**
 * File-private; RappelsCloud has its own CANAL, so the names don't clash.
 */
private const val CANAL = "echeances"
private const val CLE_DETTE = "detteId"
private const val CLE_JOURS = "joursAvant"

/** Étiquette commune aux rappels d'une dette. */
internal fun etiquette(detteId: String) = "dette-$detteId"

/** Nom unique du rappel d'une dette, selon le nombre de jours avant l'échéance. */
internal fun nomUnique(detteId: String, joursAvant: Int) = "rappel-$detteId-$joursAvant"
