/*
 * Binds a GezeViewModel into a parameterless function that calls a NavigationKt function with the
 * model and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda227`(
   @JvmField val `f$0`: GezeViewModel?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$uhz4YimL_LoMD_uFrGbBfb4GewU`(this.`f$0`)
   }

   companion object {
      /**
       * Creates a new wrapper each time and stores the model reference without any checks.
       */
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda227` {
         return `NavigationKt$$ExternalSyntheticLambda227`(model)
      }
   }
}
