/*
 * Pairs a one-argument function with a GezeViewModel so a caller holding only an Operation can
 * reach selectOperation; create simply calls the constructor.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Operation
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda136(public val `function`: Function1<Any?, Any?>,
    public val model: GezeViewModel) : Function1<Operation, Any?> {
  public override fun invoke(p1: Operation): Any? = selectOperation(function, model, p1)

  public companion object {
    public fun create(function: Function1<Any?, Any?>, model: GezeViewModel): NavigationLambda136 =
        NavigationLambda136(function, model)
  }
}
