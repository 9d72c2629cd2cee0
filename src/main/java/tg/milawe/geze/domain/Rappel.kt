package tg.milawe.geze.domain

/**
 * Un rappel d'échéance : le nombre de jours avant l'échéance et l'instant d'envoi.
 */
data class Rappel(val joursAvant: Int, val quandMillis: Long)
