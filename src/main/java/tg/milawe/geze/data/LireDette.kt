/*
 * Presents SauvegardeJson.versDette of one instance as a (JsonObjet) -> Dette function value.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.JsonObjet

internal class LireDette(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versDette", "versDette(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Dette;", 0), (JsonObjet) -> Dette {
    /**
     * The receiver cast fails with an exception if the bound instance is not a SauvegardeJson.
     */
    override fun invoke(p0: JsonObjet): Dette = (receiver as SauvegardeJson).versDette(p0)
}
