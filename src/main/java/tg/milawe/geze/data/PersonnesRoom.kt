/*
 * Adapts PersonnesRepo to the Room DAO, turning entities into domain Personne on read and back
 * into entities on write.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PersonnesRepo

/** Répertoire des personnes, en Room — avec leur téléphone. */
class PersonnesRoom(private val db: GezeDb) : PersonnesRepo {

    /**
     * The outer map runs on each emission and the inner map on each row.
     */
    override fun observerToutes(): Flow<List<Personne>> =
        db.personnes().observerToutes().map { it.map { e -> e.versDomaine() } }

    override suspend fun ajouter(personne: Personne) {
        db.personnes().ecrire(personne.versEntite())
    }
}
