/*
 * Maps a list index to the content type computed for the passage at that index.
 */
package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.Passage

private class ItemsContentTypeLookup(
    private val contentType: (Passage) -> Any?,
    private val items: List<Passage>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
