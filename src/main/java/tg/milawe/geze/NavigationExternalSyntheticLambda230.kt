/*
 * Wraps a GezeViewModel as a one-argument function that forwards the model and a Boolean argument
 * to NavigationKt.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda230`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // Null passes the cast unchanged, and a value of any other type throws ClassCastException
      // here.
      return NavigationKt.`$r8$lambda$1_2j6GAxvp7dYj_qMfFqFw8rmuo`(this.`f$0`, o as Boolean?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda230` {
         return `NavigationKt$$ExternalSyntheticLambda230`(model)
      }
   }
}
