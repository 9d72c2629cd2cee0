/*
 * Binds one MutableState into a one-argument function that passes the state and its String
 * argument on to NavigationKt and returns the result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda20`(
   @JvmField val `f$0`: MutableState<*>?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // The cast accepts null, and anything other than a String or null throws ClassCastException
      // here.
      return NavigationKt.`$r8$lambda$I7odrbcHekIjF8SvwWkxgU77oqg`(this.`f$0`, o as String?)
   }

   companion object {
      @JvmStatic
      fun create(state: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda20` {
         return `NavigationKt$$ExternalSyntheticLambda20`(state)
      }
   }
}
