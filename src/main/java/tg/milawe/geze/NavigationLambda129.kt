/*
 * Casts each incoming argument to PackActivite and forwards it with the captured model to
 * navigationAction129; other types throw.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda129(val model: GezeViewModel) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction129(model, p1 as PackActivite)
    companion object {
        @JvmStatic fun create(model: GezeViewModel) = NavigationLambda129(model)
    }
}
