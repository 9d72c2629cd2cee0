/*
 * Captures a GezeViewModel and two MutableState references, then on each one-argument call
 * forwards all three, plus the argument cast to String, to a NavigationKt function.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda21`(
   @JvmField val `f$0`: GezeViewModel?,
   @JvmField val `f$1`: MutableState<*>?,
   @JvmField val `f$2`: MutableState<*>?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // Argument order is model, first state, second state, then the String, and a non-String,
      // non-null argument throws ClassCastException.
      return NavigationKt.`$r8$lambda$s0N3aVw6dQR9jiTrmy0a6Htr9Eg`(this.`f$0`, this.`f$1`, this.`f$2`, o as String?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?, state: MutableState<*>?, state1: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda21` {
         return `NavigationKt$$ExternalSyntheticLambda21`(model, state, state1)
      }
   }
}
