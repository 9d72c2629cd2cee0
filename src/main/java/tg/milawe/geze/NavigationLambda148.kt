/*
 * Keeps a GezeViewModel and forwards each chosen PresetPeriode to selectPresetPeriode with it,
 * returning that call's result unchanged.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.PresetPeriode
import tg.milawe.geze.ui.GezeViewModel

public class NavigationLambda148(public val model: GezeViewModel) : Function1<PresetPeriode,
    Any?> {
  public override fun invoke(p1: PresetPeriode): Any? = selectPresetPeriode(model, p1)

  public companion object {
    public fun create(model: GezeViewModel): NavigationLambda148 = NavigationLambda148(model)
  }
}
