/*
 * Content-type function that ignores its item and always returns null.
 */
package tg.milawe.geze.ui.ecrans

object NoItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
