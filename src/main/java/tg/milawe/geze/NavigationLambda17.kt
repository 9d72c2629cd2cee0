/*
 * Binds a GezeViewModel and two MutableState<*> values so each String it receives reaches
 * setTextStates together with all three.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda17(
  public val model: GezeViewModel,
  public val state: MutableState<*>,
  public val otherState: MutableState<*>,
) : Function1<String, Any?> {
  /**
   * The String goes last, after model, state and otherState, which keep their constructor order.
   */
  public override fun invoke(p1: String): Any? = setTextStates(model, state, otherState, p1)

  public companion object {
    public fun create(
      model: GezeViewModel,
      state: MutableState<*>,
      otherState: MutableState<*>,
    ): NavigationLambda17 = NavigationLambda17(model, state, otherState)
  }
}
