/*
 * Stores two MutableState references and, whenever called with no arguments, hands both to a
 * NavigationKt function in field order and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda237`(
   @JvmField val `f$0`: MutableState<*>?,
   @JvmField val `f$1`: MutableState<*>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      // The first create parameter becomes f$0 and is passed first, and the second becomes f$1 and
      // is passed second.
      return NavigationKt.`$r8$lambda$tAEf9WA_pZTQj8_eMIero48A2z8`(this.`f$0`, this.`f$1`)
   }

   companion object {
      @JvmStatic
      fun create(state: MutableState<*>?, state1: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda237` {
         return `NavigationKt$$ExternalSyntheticLambda237`(state, state1)
      }
   }
}
