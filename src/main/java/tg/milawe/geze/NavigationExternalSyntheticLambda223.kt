/*
 * Captures a CoroutineScope, a GezeViewModel and a one-argument function; on each no-argument call
 * it passes all three, in that order, to a NavigationKt function and returns its result.
 */
package tg.milawe.geze

import kotlinx.coroutines.CoroutineScope

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda223`(
   @JvmField val `f$0`: CoroutineScope?,
   @JvmField val `f$1`: GezeViewModel?,
   @JvmField val `f$2`: Function1<*, *>?
) : Function0<Any?> {

   override fun invoke(): Any? {
      // The captured function is passed along as a value here, not invoked, and whether it runs is
      // decided inside NavigationKt.
      return NavigationKt.`$r8$lambda$uA_WULPipB5Zofsyjt7VjOeM3n0`(this.`f$0`, this.`f$1`, this.`f$2`)
   }

   companion object {
      @JvmStatic
      fun create(scope: CoroutineScope?, model: GezeViewModel?, function: Function1<*, *>?): `NavigationKt$$ExternalSyntheticLambda223` {
         return `NavigationKt$$ExternalSyntheticLambda223`(scope, model, function)
      }
   }
}
