/*
 * Binds a SauvegardeJson instance to a one-argument function from JsonObjet to Operation that
 * calls versOperation.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Operation

internal class LireOperation(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versOperation", "versOperation(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Operation;", 0), (JsonObjet) -> Operation {
    /**
     * The cast throws if the constructor was given anything other than a SauvegardeJson.
     */
    override fun invoke(p0: JsonObjet): Operation = (receiver as SauvegardeJson).versOperation(p0)
}
