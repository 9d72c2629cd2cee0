/*
 * Looks up the item at a list position and returns its content type.
 */
package tg.milawe.geze.ui.ecrans

private class ListeCategoriesContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(this.items[p1])
}
