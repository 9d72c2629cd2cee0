/*
 * Turns a captured MutableState into a no-argument function; each call forwards that same state to
 * NavigationKt and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda206`(
   @JvmField val `f$0`: MutableState<*>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$O_mNum1G3UMy48jOATibC23FeFU`(this.`f$0`)
   }

   companion object {
      /**
       * create is the static entry point and builds a new wrapper on every call, with no caching.
       */
      @JvmStatic
      fun create(state: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda206` {
         return `NavigationKt$$ExternalSyntheticLambda206`(state)
      }
   }
}
