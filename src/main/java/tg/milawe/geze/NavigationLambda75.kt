/*
 * Holds a view model and a function, and exposes them as a two-argument callback. Each call hands
 * both fields, then the RythmeBilan and the Boolean, to navigationLambda75 and returns its result
 * unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda75(
    @JvmField val model: GezeViewModel,
    @JvmField val function: Function0<*>,
) : (RythmeBilan, Boolean) -> Any? {

    /**
     * The fields go first, in the order they were declared, followed by the two call arguments.
     */
    override fun invoke(bilan: RythmeBilan, value: Boolean): Any? =
        navigationLambda75(model, function, bilan, value)

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel, function: Function0<*>): NavigationLambda75 =
            NavigationLambda75(model, function)
    }
}
