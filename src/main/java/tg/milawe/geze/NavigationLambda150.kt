/*
 * Takes no argument; each call runs resetModel on the captured GezeViewModel and returns its
 * result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda150(public val model: GezeViewModel) : Function0<Any?> {
  public override fun invoke(): Any? = resetModel(model)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda150 = NavigationLambda150(model)
  }
}
