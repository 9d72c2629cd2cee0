package tg.milawe.geze.depots

import tg.milawe.geze.domain.Dette

/**
 * Programmer et annuler les rappels de dette.
 */
interface RappelsDepot {
    fun replanifier(dette: Dette)
    /**
     * Takes only the id, unlike replanifier, so no Dette is needed.
     */
    fun annuler(detteId: String)
}
