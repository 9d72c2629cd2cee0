/*
 * Captures a callback and a FicheCompte. Invoking it with no arguments passes both to
 * navigationLambda252 and returns whatever that returns.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.FicheCompte

class NavigationLambda252(
    val callback: Function1<Any?, Any?>,
    val compte: FicheCompte
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda252(callback, compte)
    }

    companion object {
        @JvmStatic
        fun create(callback: Function1<Any?, Any?>, compte: FicheCompte): NavigationLambda252 {
            return NavigationLambda252(callback, compte)
        }
    }
}
