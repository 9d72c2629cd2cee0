/*
 * Keeps one GezeViewModel and exposes a parameterless invoke that delegates to a NavigationKt
 * function with that model and returns its result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda212`(
   @JvmField val `f$0`: GezeViewModel?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$y_W9uyLr7bcawQrUFXWRBBOWZqg`(this.`f$0`)
   }

   companion object {
      /**
       * No validation happens here, so a null model reaches NavigationKt unchanged.
       */
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda212` {
         return `NavigationKt$$ExternalSyntheticLambda212`(model)
      }
   }
}
