/*
 * Binds a GezeViewModel into a one-argument function that passes the model and its argument, cast
 * to ImprimanteConnue, to a NavigationKt function.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda217`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // A null argument stays null, and an object of another type throws ClassCastException before
      // the delegate runs.
      return NavigationKt.`$r8$lambda$p_DB8tmWsRHUY633c7_nNs7V9tg`(this.`f$0`, o as ImprimanteConnue?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda217` {
         return `NavigationKt$$ExternalSyntheticLambda217`(model)
      }
   }
}
