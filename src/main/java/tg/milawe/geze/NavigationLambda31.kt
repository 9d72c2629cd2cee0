/*
 * Captures a callback typed Function1<Any?, Any?>. Its one-argument invoke casts the argument to
 * TableauRapport and passes it, after the callback, to navigationLambda31.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.TableauRapport

class NavigationLambda31(
    val callback: Function1<Any?, Any?>
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return navigationLambda31(callback, p1 as TableauRapport)
    }

    companion object {
        @JvmStatic
        fun create(callback: Function1<Any?, Any?>): NavigationLambda31 {
            return NavigationLambda31(callback)
        }
    }
}
