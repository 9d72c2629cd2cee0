/*
 * Binds a GezeViewModel to a function over RythmeSauvegarde values; invoke passes the model and
 * the received value to navigationLambda68 and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.RythmeSauvegarde
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda68(
    @JvmField val model: GezeViewModel,
) : (RythmeSauvegarde) -> Any? {
    override operator fun invoke(value: RythmeSauvegarde): Any? =
        navigationLambda68(this.model, value)

    companion object {
        // Static factory mirroring the constructor.
        @JvmStatic
        fun create(model: GezeViewModel): NavigationLambda68 =
            NavigationLambda68(model = model)
    }
}
