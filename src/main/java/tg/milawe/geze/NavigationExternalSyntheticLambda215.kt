/*
 * Captures a GezeViewModel as a one-argument function that forwards the model and a Boolean
 * argument to NavigationKt.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda215`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // Null is allowed through the cast, but a value of any other type raises ClassCastException.
      return NavigationKt.`$r8$lambda$rSKGHS8abfyZzRo1O2wtBjhiNO8`(this.`f$0`, o as Boolean?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda215` {
         return `NavigationKt$$ExternalSyntheticLambda215`(model)
      }
   }
}
