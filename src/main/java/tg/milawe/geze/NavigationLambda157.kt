/*
 * Binds a GezeViewModel, a DetailDetteEtat and a one-argument function, then forwards each Long
 * and LocalDate pair to selectDetailDateLong after them.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda157(
  public val model: GezeViewModel,
  public val etat: DetailDetteEtat,
  public val `function`: Function1<Any?, Any?>,
) : Function2<Long, LocalDate, Any?> {
  /**
   * Returns selectDetailDateLong's result without change.
   */
  public override fun invoke(p1: Long, p2: LocalDate): Any? =
      selectDetailDateLong(model, etat, function, p1, p2)

  public companion object {
    public fun create(
      model: GezeViewModel,
      etat: DetailDetteEtat,
      function: Function1<Any?, Any?>,
    ): NavigationLambda157 = NavigationLambda157(model, etat, function)
  }
}
