/*
 * Casts each incoming argument to PackActivite and forwards it with the captured model to
 * navigationAction130; other types throw.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda130(val model: GezeViewModel) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction130(model, p1 as PackActivite)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda130(model)
    }
}
