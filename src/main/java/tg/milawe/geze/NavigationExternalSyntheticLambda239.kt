/*
 * Captures a GezeViewModel as a four-argument function that forwards the model plus two String and
 * two Long arguments, in call order, to a NavigationKt function.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda239`(
   @JvmField val `f$0`: GezeViewModel?
) : Function4<Any?, Any?, Any?, Any?, Any?> {

   override fun invoke(o: Any?, o1: Any?, o2: Any?, o3: Any?): Any? {
      // Arguments are cast by position to String, String, Long and Long; null passes, and a
      // mismatched type throws ClassCastException.
      return NavigationKt.`$r8$lambda$TpjynRR1v5xu3SnYEbEJR1rIzNc`(this.`f$0`, o as String?, o1 as String?, o2 as Long?, o3 as Long?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda239` {
         return `NavigationKt$$ExternalSyntheticLambda239`(model)
      }
   }
}
