/*
 * Wraps a one-argument callback as a no-argument function object; invoke hands the callback to
 * navigationLambda42 and returns its result.
 */
package tg.milawe.geze

class NavigationLambda42(
    @JvmField val callback: (Any?) -> Any?,
) : () -> Any? {
    override operator fun invoke(): Any? = navigationLambda42(this.callback)

    companion object {
        @JvmStatic
        fun create(callback: (Any?) -> Any?): NavigationLambda42 =
            NavigationLambda42(callback = callback)
    }
}
