/*
 * Binds a view model so that it can be called with an ImprimanteConnue. Each call passes the view
 * model and the given printer value to navigationLambda80 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda80(
    @JvmField val model: GezeViewModel,
) : (ImprimanteConnue) -> Any? {

    override fun invoke(imprimante: ImprimanteConnue): Any? =
        navigationLambda80(model, imprimante)

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda80 =
            NavigationLambda80(model)
    }
}
