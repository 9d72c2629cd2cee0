/*
 * Looks up a content type by index by applying typeD to elements[i].
 */
package tg.milawe.geze.ui.ecrans

class TypeDeLigne(
    private val typeD: (Any?) -> Any?,
    private val elements: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = typeD(elements[i])
}
