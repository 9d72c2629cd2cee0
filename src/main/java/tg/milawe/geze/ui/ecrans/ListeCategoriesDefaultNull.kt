/*
 * Stateless function object mapping any non-null argument to null.
 */
package tg.milawe.geze.ui.ecrans

private object ListeCategoriesDefaultNull : (Any) -> Nothing? {
    override fun invoke(p1: Any) = null
}
