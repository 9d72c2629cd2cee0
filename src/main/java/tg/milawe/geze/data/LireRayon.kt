/*
 * Presents SauvegardeJson.versRayon of one bound instance as a (JsonObjet) -> Rayon function.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Rayon

internal class LireRayon(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versRayon", "versRayon(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Rayon;", 0), (JsonObjet) -> Rayon {
    /**
     * Each call casts the receiver, then passes the object straight through to versRayon.
     */
    override fun invoke(p0: JsonObjet): Rayon = (receiver as SauvegardeJson).versRayon(p0)
}
