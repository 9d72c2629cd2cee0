/*
 * Holds a GezeViewModel and, on a call with no arguments, passes it to navigationLambda30 and
 * returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda30(
    val model: GezeViewModel
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda30(model)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda30 {
            return NavigationLambda30(model)
        }
    }
}
