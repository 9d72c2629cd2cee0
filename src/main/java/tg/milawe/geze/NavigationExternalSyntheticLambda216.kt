/*
 * Holds a GezeViewModel and, when invoked without arguments, calls a NavigationKt function with it
 * and returns that result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda216`(
   @JvmField val `f$0`: GezeViewModel?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$7y5bVUga_f_jKtX3xC_CdDe_l0s`(this.`f$0`)
   }

   companion object {
      /**
       * Each create call yields a distinct instance, so two wrappers built for the same model
       * still compare unequal.
       */
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda216` {
         return `NavigationKt$$ExternalSyntheticLambda216`(model)
      }
   }
}
