/*
 * Keeps a callback. Each one-argument call casts the argument to TableauRapport and forwards both
 * to navigationLambda34, returning its result.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.TableauRapport

class NavigationLambda34(
    val callback: Function1<Any?, Any?>
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda34(callback, p1 as TableauRapport)
    }

    companion object {
        @JvmStatic
        fun create(callback: Function1<Any?, Any?>): NavigationLambda34 {
            return NavigationLambda34(callback)
        }
    }
}
