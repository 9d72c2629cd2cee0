/*
 * Exposes SauvegardeJson.versAjustement as a (JsonObjet) -> AjustementStock function value bound
 * to one given instance.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.JsonObjet

internal class LireAjustement(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versAjustement", "versAjustement(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/AjustementStock;", 0), (JsonObjet) -> AjustementStock {
    /**
     * The receiver is cast on every call, so an instance that is not a SauvegardeJson throws here.
     */
    override fun invoke(p0: JsonObjet): AjustementStock = (receiver as SauvegardeJson).versAjustement(p0)
}
