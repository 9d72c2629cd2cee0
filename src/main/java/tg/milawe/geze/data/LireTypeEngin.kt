/*
 * Binds one SauvegardeJson instance to a (JsonObjet) -> TypeEngin function that forwards to its
 * versTypeEngin method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.TypeEngin

internal class LireTypeEngin(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versTypeEngin", "versTypeEngin(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/TypeEngin;", 0), (JsonObjet) -> TypeEngin {
    /**
     * The bound receiver is cast on every call, and the result is returned without change.
     */
    override fun invoke(p0: JsonObjet): TypeEngin = (receiver as SauvegardeJson).versTypeEngin(p0)
}
