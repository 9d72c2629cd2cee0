/*
 * Turns one captured MutableState into an argument-free function that forwards the state to
 * NavigationKt and returns the result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda235`(
   @JvmField val `f$0`: MutableState<*>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$pn3z_Tl_hy2lIIXRsmFKKaha64w`(this.`f$0`)
   }

   companion object {
      /**
       * Each call builds a new instance, and a null state is stored and later forwarded as null.
       */
      @JvmStatic
      fun create(state: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda235` {
         return `NavigationKt$$ExternalSyntheticLambda235`(state)
      }
   }
}
