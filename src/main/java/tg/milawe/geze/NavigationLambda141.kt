/*
 * Sends each String it is given to inputTextA together with the captured GezeViewModel and returns
 * that result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda141(public val model: GezeViewModel) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = inputTextA(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda141 = NavigationLambda141(model)
  }
}
