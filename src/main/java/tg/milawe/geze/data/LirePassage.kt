/*
 * Turns one SauvegardeJson instance into a (JsonObjet) -> Passage function that forwards to its
 * versPassage method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Passage

internal class LirePassage(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versPassage", "versPassage(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Passage;", 0), (JsonObjet) -> Passage {
    /**
     * Each call casts the stored receiver and delegates; no state is kept between calls.
     */
    override fun invoke(p0: JsonObjet): Passage = (receiver as SauvegardeJson).versPassage(p0)
}
