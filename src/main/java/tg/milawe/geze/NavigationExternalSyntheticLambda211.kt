/*
 * Binds a GezeViewModel into a no-argument function; calling it hands the model to a NavigationKt
 * function and returns whatever that yields.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda211`(
   @JvmField val `f$0`: GezeViewModel?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$i53A7eTdjOk68RJYc_7_2G1YGBA`(this.`f$0`)
   }

   companion object {
      /**
       * Builds a new wrapper on every call, and a null model is accepted and forwarded as it is.
       */
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda211` {
         return `NavigationKt$$ExternalSyntheticLambda211`(model)
      }
   }
}
