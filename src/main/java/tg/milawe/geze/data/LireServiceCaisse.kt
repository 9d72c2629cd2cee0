/*
 * Adapts a SauvegardeJson instance into a (JsonObjet) -> ServiceCaisse function whose calls go to
 * its versServiceCaisse method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.ServiceCaisse

internal class LireServiceCaisse(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versServiceCaisse", "versServiceCaisse(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/ServiceCaisse;", 0), (JsonObjet) -> ServiceCaisse {
    /**
     * The cast on each call throws if the bound instance is not a SauvegardeJson.
     */
    override fun invoke(p0: JsonObjet): ServiceCaisse = (receiver as SauvegardeJson).versServiceCaisse(p0)
}
