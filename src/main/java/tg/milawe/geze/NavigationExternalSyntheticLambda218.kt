/*
 * Captures a GezeViewModel and exposes it as an argument-free function that delegates to a
 * NavigationKt function with that model.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda218`(
   @JvmField val `f$0`: GezeViewModel?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$QPQ_Hf9IZ2__Hebnfa18KYdzJS4`(this.`f$0`)
   }

   companion object {
      /**
       * This static factory does the same as the constructor and adds no checks, so null models
       * are kept.
       */
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda218` {
         return `NavigationKt$$ExternalSyntheticLambda218`(model)
      }
   }
}
