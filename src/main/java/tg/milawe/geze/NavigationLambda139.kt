/*
 * Turns a String into a call to submitText with the captured GezeViewModel, returning whatever
 * submitText returns.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda139(public val model: GezeViewModel) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = submitText(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda139 = NavigationLambda139(model)
  }
}
