/*
 * Captures a single MutableState and exposes it as a no-argument function whose call delegates to
 * a NavigationKt function with that state.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda208`(
   @JvmField val `f$0`: MutableState<*>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$Io1404ly9zMBWEIcCxyDHwlyRlU`(this.`f$0`)
   }

   companion object {
      /**
       * Every create call returns a fresh instance, and the state may be null and is stored as
       * given.
       */
      @JvmStatic
      fun create(state: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda208` {
         return `NavigationKt$$ExternalSyntheticLambda208`(state)
      }
   }
}
