/*
 * Captures a no-argument function and a GezeViewModel; on each one-argument call it passes both,
 * plus the argument cast to Boolean, to a NavigationKt function.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda234`(
   @JvmField val `f$0`: Function0<*>?,
   @JvmField val `f$1`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // The captured function is handed over, not called here, and a non-Boolean argument throws
      // ClassCastException.
      return NavigationKt.`$r8$lambda$4YH01mBzYKwAQM2d_EX__U6F9M8`(this.`f$0`, this.`f$1`, o as Boolean?)
   }

   companion object {
      @JvmStatic
      fun create(function: Function0<*>?, model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda234` {
         return `NavigationKt$$ExternalSyntheticLambda234`(function, model)
      }
   }
}
