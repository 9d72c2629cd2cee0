/*
 * Takes no argument and, when called, passes its GezeViewModel and two MutableState<*> values to
 * openDialogState.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda156(
  public val model: GezeViewModel,
  public val state: MutableState<*>,
  public val otherState: MutableState<*>,
) : Function0<Any?> {
  /**
   * state and otherState keep their constructor order here, so swapping them at creation swaps
   * them in openDialogState.
   */
  public override fun invoke(): Any? = openDialogState(model, state, otherState)

  public companion object {
    public fun create(
      model: GezeViewModel,
      state: MutableState<*>,
      otherState: MutableState<*>,
    ): NavigationLambda156 = NavigationLambda156(model, state, otherState)
  }
}
