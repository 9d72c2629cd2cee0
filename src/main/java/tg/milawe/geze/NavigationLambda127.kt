/*
 * Casts each incoming argument to Activite and forwards it to navigationAction127 after the
 * captured model and function, so a wrongly typed argument throws.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda127(val model: GezeViewModel, val function: (Any?) -> Any?) : (Any?) -> Any?{
    override fun invoke(p1: Any?) = navigationAction127(model, function, p1 as Activite)
    companion object {
        @JvmStatic fun create(model: GezeViewModel, function: (Any?) -> Any?) = NavigationLambda127(model, function)
    }
}
