/*
 * Holds a two-argument function and a GezeViewModel so that one Passage argument is enough to call
 * selectPassage, whose result invoke returns unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda132(public val `function`: Function2<Any?, Any?, Any?>,
    public val model: GezeViewModel) : Function1<Passage, Any?> {
  public override fun invoke(p1: Passage): Any? = selectPassage(function, model, p1)

  public companion object {
    public fun create(function: Function2<Any?, Any?, Any?>, model: GezeViewModel):
        NavigationLambda132 = NavigationLambda132(function, model)
  }
}
