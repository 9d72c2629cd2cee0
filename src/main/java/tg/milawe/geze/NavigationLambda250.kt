/*
 * Captures a one-argument callback typed Function1<Any?, Any?>, a GezeViewModel and a FicheCompte.
 * On a call with no arguments it passes all three, in that order, to navigationLambda250 and
 * returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.FicheCompte
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda250(
    val callback: Function1<Any?, Any?>,
    val model: GezeViewModel,
    val compte: FicheCompte
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda250(callback, model, compte)
    }

    companion object {
        @JvmStatic
        fun create(callback: Function1<Any?, Any?>, model: GezeViewModel, compte: FicheCompte): NavigationLambda250 {
            return NavigationLambda250(callback, model, compte)
        }
    }
}
