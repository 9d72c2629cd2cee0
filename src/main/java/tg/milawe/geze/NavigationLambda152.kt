/*
 * Forwards each String it receives, with the held GezeViewModel, to inputTextE and returns that
 * call's value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda152(public val model: GezeViewModel) : Function1<String, Any?> {
  public override fun invoke(p1: String): Any? = inputTextE(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda152 = NavigationLambda152(model)
  }
}
