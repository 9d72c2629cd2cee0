/*
 * Captures a CoroutineScope, a GezeViewModel, a one-argument function and a MutableState, then
 * turns each Passage it receives into a call to launchPassage with all four.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda137(
  public val scope: CoroutineScope,
  public val model: GezeViewModel,
  public val `function`: Function1<Any?, Any?>,
  public val state: MutableState<*>,
) : Function1<Passage, Any?> {
  /**
   * The scope is only handed on here; no coroutine is started inside this class itself.
   */
  public override fun invoke(p1: Passage): Any? =
      launchPassage(scope, model, function, state, p1)

  public companion object {
    public fun create(
      scope: CoroutineScope,
      model: GezeViewModel,
      function: Function1<Any?, Any?>,
      state: MutableState<*>,
    ): NavigationLambda137 = NavigationLambda137(scope, model, function, state)
  }
}
