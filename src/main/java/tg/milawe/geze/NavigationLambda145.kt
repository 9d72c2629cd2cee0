/*
 * Passes each String argument and the captured GezeViewModel to inputTextD, handing back the value
 * it returns.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda145(public val model: GezeViewModel) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = inputTextD(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda145 = NavigationLambda145(model)
  }
}
