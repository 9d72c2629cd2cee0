/*
 * Binds a MutableState<*> so that each String it receives goes, together with that state, to
 * setTextState.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

public class NavigationLambda15(public val state: MutableState<*>) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = setTextState(state, p1)

  public companion object {
    public fun create(state: MutableState<*>): NavigationLambda15 = NavigationLambda15(state)
  }
}
