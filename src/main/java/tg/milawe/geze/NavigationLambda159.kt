/*
 * Binds a GezeViewModel, a DetailDetteEtat, a no-argument function and a one-argument function,
 * and hands its six call arguments to saveDetteEdit after those four.
 */
package tg.milawe.geze

import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda159(
  public val model: GezeViewModel,
  public val etat: DetailDetteEtat,
  public val function: Function0<Any?>,
  public val otherFunction: Function1<Any?, Any?>,
) : Function6<Long, SensDette, String, String, LocalDate, Set<*>, Any?> {
  /**
   * Argument order is kept exactly: Long, SensDette, two Strings, LocalDate, then Set<*>; the two
   * Strings share a type, so passing them swapped still compiles.
   */
  public override fun invoke(
    p1: Long,
    p2: SensDette,
    p3: String,
    p4: String,
    p5: LocalDate,
    p6: Set<*>,
  ): Any? = saveDetteEdit(model, etat, function, otherFunction, p1, p2, p3, p4, p5, p6)

  public companion object {
    public fun create(
      model: GezeViewModel,
      etat: DetailDetteEtat,
      function: Function0<Any?>,
      otherFunction: Function1<Any?, Any?>,
    ): NavigationLambda159 = NavigationLambda159(model, etat, function, otherFunction)
  }
}
