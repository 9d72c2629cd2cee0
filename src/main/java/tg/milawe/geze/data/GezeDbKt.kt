package tg.milawe.geze.data

/**
 * Ordre déterministe des opérations : date décroissante, puis instant de création
 * décroissant, puis identifiant décroissant.
 */
const val TRI_OPERATIONS: String = "dateMillis DESC, creeLe DESC, id DESC"
