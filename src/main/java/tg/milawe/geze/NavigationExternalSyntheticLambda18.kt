/*
 * Holds two MutableState references and, when called with no arguments, hands both to a
 * NavigationKt function and returns its result unchanged.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda18`(
   @JvmField val `f$0`: MutableState<*>?,
   @JvmField val `f$1`: MutableState<*>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      // f$0 goes first and f$1 second, so swapping the states at create time swaps the arguments.
      return NavigationKt.`$r8$lambda$08ITazbPpyX8K_ndBRMPnM0TGCA`(this.`f$0`, this.`f$1`)
   }

   companion object {
      @JvmStatic
      fun create(state: MutableState<*>?, state1: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda18` {
         return `NavigationKt$$ExternalSyntheticLambda18`(state, state1)
      }
   }
}
