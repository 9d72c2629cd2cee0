/*
 * Binds a GezeViewModel into a three-argument function; each call forwards the model and the
 * arguments, cast to String, Long and Long, to NavigationKt.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda238`(
   @JvmField val `f$0`: GezeViewModel?
) : Function3<Any?, Any?, Any?, Any?> {

   override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
      // Each position is cast on its own, so a wrong type in any slot throws ClassCastException,
      // while nulls pass.
      return NavigationKt.`$r8$lambda$3B8C7K4L_21adB7Ux1BGL51qddM`(this.`f$0`, o as String?, o1 as Long?, o2 as Long?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda238` {
         return `NavigationKt$$ExternalSyntheticLambda238`(model)
      }
   }
}
