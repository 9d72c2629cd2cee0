/*
 * Keeps a GezeViewModel and, when invoked with a TypeOperation, calls selectTypeOperation with
 * both and returns its result unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda140(public val model: GezeViewModel) : Function1<TypeOperation,
    Any?> {
  public override fun invoke(p1: TypeOperation): Any? = selectTypeOperation(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda140 = NavigationLambda140(model)
  }
}
