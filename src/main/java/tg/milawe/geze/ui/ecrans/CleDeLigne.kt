/*
 * Turns a per-element key function into a key lookup by list index.
 */
package tg.milawe.geze.ui.ecrans

class CleDeLigne(
    private val cleD: (Any?) -> Any,
    private val elements: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = cleD(elements[i])
}
