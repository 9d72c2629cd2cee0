/*
 * Bridges the services_caisse DAO to the domain repository, converting with versDomaine on reads
 * and versEntite on writes.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.ServicesCaisseRepo

class ServicesCaisseRoom(private val db: GezeDb) : ServicesCaisseRepo {

    /**
     * Emits again on each services_caisse change, leaving out soft-deleted rows.
     */
    override fun observerTous(): Flow<List<ServiceCaisse>> =
        db.servicesCaisse().tous().map { it.map { r -> r.versDomaine() } }

    override suspend fun ecrire(service: ServiceCaisse) {
        // Insert-or-replace, so an existing id is overwritten.
        db.servicesCaisse().ecrire(service.versEntite())
    }
}
