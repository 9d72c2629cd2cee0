/*
 * Maps an index to a content type by applying the given function to one stock line from a flat
 * list.
 */
package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.LigneStock

class ItemContentTypeLookupAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<LigneStock>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
