/*
 * Holds two MutableState references and, on each no-argument call, passes them in stored order to
 * a NavigationKt function and returns its result.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

class `NavigationKt$$ExternalSyntheticLambda229`(
   @JvmField val `f$0`: MutableState<*>?,
   @JvmField val `f$1`: MutableState<*>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      // f$0 comes from create's first parameter and f$1 from its second, so the argument order
      // follows the factory call.
      return NavigationKt.`$r8$lambda$dcas7Ph5zE4rlCJTr3QkU99zLmo`(this.`f$0`, this.`f$1`)
   }

   companion object {
      @JvmStatic
      fun create(state: MutableState<*>?, state1: MutableState<*>?): `NavigationKt$$ExternalSyntheticLambda229` {
         return `NavigationKt$$ExternalSyntheticLambda229`(state, state1)
      }
   }
}
