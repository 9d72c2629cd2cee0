/*
 * Binds a MutableState<*> so that each Boolean it receives is passed, along with that state, to
 * toggleState.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

public class NavigationLambda14(public val state: MutableState<*>) : Function1<Boolean, Any?> {
  public override fun invoke(p1: Boolean): Any? = toggleState(state, p1)

  public companion object {
    public fun create(state: MutableState<*>): NavigationLambda14 = NavigationLambda14(state)
  }
}
