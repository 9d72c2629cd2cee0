/*
 * Binds a GezeViewModel into a one-argument function that forwards the model and a Boolean
 * argument to NavigationKt and returns the result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda224`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // The Boolean? cast lets null through but throws ClassCastException for any other type.
      return NavigationKt.`$r8$lambda$dJ0X709cj1_8_7sR_3B_01wqEr8`(this.`f$0`, o as Boolean?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda224` {
         return `NavigationKt$$ExternalSyntheticLambda224`(model)
      }
   }
}
