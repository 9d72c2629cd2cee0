/*
 * Captures a GezeViewModel, a DetailDetteEtat, a one-argument function and two MutableState<*>
 * values, and on each no-argument call passes all five to openDetailDetteDialog.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda162(
  public val model: GezeViewModel,
  public val etat: DetailDetteEtat,
  public val `function`: Function1<Any?, Any?>,
  public val state: MutableState<*>,
  public val otherState: MutableState<*>,
) : Function0<Any?> {
  /**
   * The five values go in constructor order, so state and otherState must be created in the order
   * openDetailDetteDialog expects.
   */
  public override fun invoke(): Any? = openDetailDetteDialog(model, etat, function, state,
      otherState)

  public companion object {
    public fun create(
      model: GezeViewModel,
      etat: DetailDetteEtat,
      function: Function1<Any?, Any?>,
      state: MutableState<*>,
      otherState: MutableState<*>,
    ): NavigationLambda162 = NavigationLambda162(model, etat, function, state, otherState)
  }
}
