/*
 * Captures a coroutine scope, a view model and a one-argument function, and exposes them as a
 * no-argument callback. Each call hands all three to navigationLambda82, in that order, and
 * returns its result.
 */
package tg.milawe.geze

import kotlinx.coroutines.CoroutineScope
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda82(
    @JvmField val scope: CoroutineScope,
    @JvmField val model: GezeViewModel,
    @JvmField val function: Function1<*, *>,
) : () -> Any? {

    override fun invoke(): Any? =
        navigationLambda82(scope, model, function)

    companion object {
        @JvmStatic
        fun create(scope: CoroutineScope, model: GezeViewModel, function: Function1<*, *>): NavigationLambda82 =
            NavigationLambda82(scope, model, function)
    }
}
