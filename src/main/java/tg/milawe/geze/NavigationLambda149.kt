/*
 * Takes two LocalDate values and passes them, in the same order and after the captured
 * GezeViewModel, to selectDateRange, returning its result.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda149(public val model: GezeViewModel) : Function2<LocalDate,
    LocalDate, Any?> {
  public override fun invoke(p1: LocalDate, p2: LocalDate): Any? = selectDateRange(model, p1, p2)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda149 = NavigationLambda149(model)
  }
}
