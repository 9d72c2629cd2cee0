package tg.milawe.geze.domain

/**
 * À quel FLUX une catégorie est réservée : les sorties, les entrées, ou les deux.
 */
enum class PourFlux { SORTIE, ENTREE, TOUS }
