/*
 * Binds a GezeViewModel into a one-argument function; each call forwards the model and the
 * argument, cast to String, to NavigationKt.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda2`(
   @JvmField val `f$0`: GezeViewModel?
) : Function1<Any?, Any?> {

   override fun invoke(o: Any?): Any? {
      // A null argument is passed on as null, while a non-String value fails the cast with
      // ClassCastException.
      return NavigationKt.`$r8$lambda$SQSlxtrRHAluuCSF60uPVoh4L4c`(this.`f$0`, o as String?)
   }

   companion object {
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda2` {
         return `NavigationKt$$ExternalSyntheticLambda2`(model)
      }
   }
}
