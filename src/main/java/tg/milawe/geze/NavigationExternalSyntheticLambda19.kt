/*
 * Wraps one MutableState as a one-argument function that forwards the state, plus its argument
 * read as a Boolean, to NavigationKt.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda19`(
   @JvmField val `f$0`: MutableState<*>?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // Null passes the cast as null, but any non-Boolean value throws ClassCastException before
      // NavigationKt is reached.
      return NavigationKt.`$r8$lambda$S5v3wvW5c0_9_IAiWqMRHO9dpdQ`(this.`f$0`, o as Boolean?)
   }

   companion object {
      @JvmStatic
      fun create(state: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda19` {
         return `NavigationKt$$ExternalSyntheticLambda19`(state)
      }
   }
}
