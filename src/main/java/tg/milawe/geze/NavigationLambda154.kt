/*
 * Holds a DetailDetteEtat and passes each Long it gets, together with that state, to
 * selectDetailDette.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.DetailDetteEtat

public class NavigationLambda154(public val etat: DetailDetteEtat) : Function1<Long, Any?> {
  public override fun invoke(p1: Long): Any? = selectDetailDette(etat, p1)

  public companion object {
    public fun create(etat: DetailDetteEtat): NavigationLambda154 = NavigationLambda154(etat)
  }
}
