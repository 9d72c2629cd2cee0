/*
 * Routes every String it receives to inputTextC along with the held GezeViewModel, returning that
 * call's result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda143(public val model: GezeViewModel) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = inputTextC(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda143 = NavigationLambda143(model)
  }
}
