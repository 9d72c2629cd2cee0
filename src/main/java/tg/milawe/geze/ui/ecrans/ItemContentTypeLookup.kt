/*
 * Maps an index to a content type by applying the given function to the group of stock lines at
 * that index.
 */
package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.LigneStock

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<List<LigneStock>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
