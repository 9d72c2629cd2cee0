/*
 * Captures a GezeViewModel, a FicheCompte and two MutableState holders. The no-argument invoke
 * passes all four, in constructor order, to navigationLambda249 and returns its result, and the
 * static create builds the same instance for Java callers.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.FicheCompte
import tg.milawe.geze.ui.GezeViewModel

class NavigationLambda249(
    val model: GezeViewModel,
    val compte: FicheCompte,
    val state: MutableState<*>,
    val secondState: MutableState<*>
) : Function0<Any> {
    override fun invoke(): Any {
        return navigationLambda249(model, compte, state, secondState)
    }

    companion object {
        @JvmStatic
        fun create(model: GezeViewModel, compte: FicheCompte, state: MutableState<*>, secondState: MutableState<*>): NavigationLambda249 {
            return NavigationLambda249(model, compte, state, secondState)
        }
    }
}
