/*
 * Keeps a callback, a GezeViewModel and a FicheCompte. Calling it without arguments forwards the
 * three, in constructor order, to navigationLambda251, and its result becomes the return value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.FicheCompte
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda251(
    val callback: Function1<Any?, Any?>,
    val model: GezeViewModel,
    val compte: FicheCompte
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda251(callback, model, compte)
    }

    companion object {
        @JvmStatic
        fun create(callback: Function1<Any?, Any?>, model: GezeViewModel, compte: FicheCompte): NavigationLambda251 {
            return NavigationLambda251(callback, model, compte)
        }
    }
}
