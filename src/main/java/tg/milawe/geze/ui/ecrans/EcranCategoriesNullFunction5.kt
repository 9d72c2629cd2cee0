/*
 * Single-instance function that discards its argument and returns null every time.
 */
package tg.milawe.geze.ui.ecrans

private object EcranCategoriesNullFunction5 : (Any) -> Nothing? {
    override fun invoke(p1: Any) = null
}
