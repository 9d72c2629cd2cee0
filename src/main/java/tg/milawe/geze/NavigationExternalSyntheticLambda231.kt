/*
 * Binds a GezeViewModel into a one-argument function that forwards the model and its argument,
 * cast to String, to NavigationKt.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda231`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // A null argument is forwarded as null, and a non-String throws ClassCastException before
      // the delegate runs.
      return NavigationKt.`$r8$lambda$qeYFTXKhyolRIXMGVAcRgkTMmBc`(this.`f$0`, o as String?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda231` {
         return `NavigationKt$$ExternalSyntheticLambda231`(model)
      }
   }
}
