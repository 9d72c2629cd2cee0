/*
 * Takes no argument; each call hands the captured GezeViewModel, DetailDetteEtat and one-argument
 * function to openDetailDette and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda161(
  public val model: GezeViewModel,
  public val etat: DetailDetteEtat,
  public val `function`: Function1<Any?, Any?>,
) : Function0<Any?> {
  /**
   * Nothing comes from the call site, so every call uses the same three captured values.
   */
  public override fun invoke(): Any? = openDetailDette(model, etat, function)

  public companion object {
    public fun create(
      model: GezeViewModel,
      etat: DetailDetteEtat,
      function: Function1<Any?, Any?>,
    ): NavigationLambda161 = NavigationLambda161(model, etat, function)
  }
}
