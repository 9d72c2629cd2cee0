/*
 * Stores one MutableState and, on each argument-free call, passes it to a NavigationKt function
 * and returns that function's result unchanged.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda209`(
   @JvmField val `f$0`: MutableState<*>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$rmyCdkttwBmNc6UV6e_YpkxPl3M`(this.`f$0`)
   }

   companion object {
      /**
       * Static, so callers can build the wrapper without an instance, and the state reference is
       * kept as passed.
       */
      @JvmStatic
      fun create(state: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda209` {
         return `NavigationKt$$ExternalSyntheticLambda209`(state)
      }
   }
}
