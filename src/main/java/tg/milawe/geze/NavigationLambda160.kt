/*
 * Hands each String it is given, with the stored GezeViewModel, to inputTextF and returns the
 * outcome.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda160(public val model: GezeViewModel) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = inputTextF(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda160 = NavigationLambda160(model)
  }
}
