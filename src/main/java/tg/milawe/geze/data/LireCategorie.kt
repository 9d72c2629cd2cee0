/*
 * Turns a SauvegardeJson instance into a one-argument function from JsonObjet to Categorie, backed
 * by its versCategorie method.
 */
package tg.milawe.geze.data

import kotlin.jvm.internal.FunctionReferenceImpl
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.JsonObjet

internal class LireCategorie(instance: Any) : FunctionReferenceImpl(1, instance, SauvegardeJson::class.java, "versCategorie", "versCategorie(Ltg/milawe/geze/domain/JsonObjet;)Ltg/milawe/geze/domain/Categorie;", 0), (JsonObjet) -> Categorie {
    /**
     * Casting the receiver here throws if the instance given to the constructor was not a
     * SauvegardeJson.
     */
    override fun invoke(p0: JsonObjet): Categorie = (receiver as SauvegardeJson).versCategorie(p0)
}
