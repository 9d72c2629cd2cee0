package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.CatalogueRepo
import tg.milawe.geze.domain.Rayon

/** Implémentation Room de [CatalogueRepo] : les rayons et le journal du stock. */
class CatalogueRoom(private val db: GezeDb) : CatalogueRepo {
    override fun observerRayons(): Flow<List<Rayon>> =
        db.rayons().tous().map { liste -> liste.map { it.versDomaine() } }

    override suspend fun ajouterRayon(rayon: Rayon) = db.rayons().ecrire(rayon.versEntite())
    override suspend fun modifierRayon(rayon: Rayon) = db.rayons().ecrire(rayon.versEntite())
    override suspend fun supprimerRayon(id: String, quand: Long) = db.rayons().supprimer(id, quand)

    override fun observerAjustements(): Flow<List<AjustementStock>> =
        db.ajustementsStock().tous().map { liste -> liste.map { it.versDomaine() } }

    override suspend fun ajouterAjustement(ajustement: AjustementStock) =
        db.ajustementsStock().ecrire(ajustement.versEntite())
}
