/*
 * Wraps a SauvegardeJson instance as a one-argument function from JsonObjet to Versement, backed
 * by its versVersement method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Versement

internal class LireVersement(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versVersement", "versVersement(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Versement;", 0), (JsonObjet) -> Versement {
    /**
     * Each call casts the stored receiver and delegates; nothing is cached between calls.
     */
    override fun invoke(p0: JsonObjet): Versement = (receiver as SauvegardeJson).versVersement(p0)
}
