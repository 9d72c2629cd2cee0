/*
 * Captures a GezeViewModel and, on each one-argument call, forwards it to a NavigationKt function
 * together with the argument cast to RythmeSauvegarde.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.RythmeSauvegarde
import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda226`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // The cast accepts null or a RythmeSauvegarde, and any other argument throws
      // ClassCastException before NavigationKt is called.
      return NavigationKt.`$r8$lambda$CNebyR89hestC5cgkVUPT2Wq0B0`(this.`f$0`, o as RythmeSauvegarde?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda226` {
         return `NavigationKt$$ExternalSyntheticLambda226`(model)
      }
   }
}
