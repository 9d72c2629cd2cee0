/*
 * Wraps a GezeViewModel in a function with no parameters; each invocation passes the stored model
 * to NavigationKt and returns the result.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class `NavigationKt$$ExternalSyntheticLambda214`(
   @JvmField val `f$0`: GezeViewModel?
) : Function0<Any?> {

   override fun invoke(): Any? {
      return NavigationKt.`$r8$lambda$czXOK5uzOBt01MG3ZFbA1_XHvTI`(this.`f$0`)
   }

   companion object {
      /**
       * The model field is set once at construction and never reassigned, so every call uses the
       * same model.
       */
      @JvmStatic
      fun create(model: GezeViewModel?): `NavigationKt$$ExternalSyntheticLambda214` {
         return `NavigationKt$$ExternalSyntheticLambda214`(model)
      }
   }
}
