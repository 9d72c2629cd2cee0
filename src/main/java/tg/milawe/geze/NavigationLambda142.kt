/*
 * Gives each incoming String, plus the stored GezeViewModel, to inputTextB and returns whatever
 * that call returns.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda142(public val model: GezeViewModel) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = inputTextB(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda142 = NavigationLambda142(model)
  }
}
