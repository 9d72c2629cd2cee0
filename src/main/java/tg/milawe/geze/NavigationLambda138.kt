/*
 * Captures a CoroutineScope, a GezeViewModel, a one-argument function and a MutableState<*>, and
 * forwards every Passage, together with those four, to confirmPassage.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda138(
  public val scope: CoroutineScope,
  public val model: GezeViewModel,
  public val `function`: Function1<Any?, Any?>,
  public val state: MutableState<*>,
) : Function1<Passage, Any?> {
  /**
   * Because state is typed MutableState<*>, this class can read it only as Any? and cannot set a
   * value on it.
   */
  public override fun invoke(p1: Passage): Any? =
      confirmPassage(scope, model, function, state, p1)

  public companion object {
    public fun create(
      scope: CoroutineScope,
      model: GezeViewModel,
      function: Function1<Any?, Any?>,
      state: MutableState<*>,
    ): NavigationLambda138 = NavigationLambda138(scope, model, function, state)
  }
}
