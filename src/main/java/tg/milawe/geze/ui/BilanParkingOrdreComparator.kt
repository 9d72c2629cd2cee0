/*
 * Compares string keys by the ordre of the TypeEngin each maps to in parOrdre; a key absent from
 * the map counts as 99.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.TypeEngin

class BilanParkingOrdreComparator<T>(
    private val parOrdre: Map<String, TypeEngin>
) : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val oa = parOrdre[a]?.ordre ?: 99
        val ob = parOrdre[b]?.ordre ?: 99
        return oa.compareTo(ob)
    }
}
