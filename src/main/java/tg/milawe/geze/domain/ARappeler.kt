package tg.milawe.geze.domain

/**
 * La série de jours à credit d'un objectif — la matière du résultat « à rappeler ».
 *
 * @property montant Le total en jeu sur la période.
 */
data class ARappeler(val objectif: Objectif, val montant: Long, val serie: Int)
