/*
 * Maps an index to an item key by applying the given function to one stock line from a flat list.
 */
package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.LigneStock

class ItemKeyLookupAlt(
    private val key: (Any?) -> Any?,
    private val items: List<LigneStock>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
