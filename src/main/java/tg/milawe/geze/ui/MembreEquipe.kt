package tg.milawe.geze.ui

/**
 * Le point d'un membre de l'équipe : son total et son nombre de ventes.
 */
data class MembreEquipe(val nom: String, val total: Long, val nbVentes: Int)
