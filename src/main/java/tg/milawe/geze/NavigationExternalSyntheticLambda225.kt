/*
 * Keeps one GezeViewModel; each single-argument call hands it, and the argument read as a Boolean,
 * to a NavigationKt function.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda225`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // Passing null is allowed, but a non-Boolean argument throws ClassCastException at this
      // cast.
      return NavigationKt.`$r8$lambda$3ykUqQZxyeWHnApifzeexmiYUNc`(this.`f$0`, o as Boolean?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda225` {
         return `NavigationKt$$ExternalSyntheticLambda225`(model)
      }
   }
}
