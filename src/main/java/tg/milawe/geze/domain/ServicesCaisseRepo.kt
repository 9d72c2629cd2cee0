package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/** Lecture et écriture des services de caisse. */
interface ServicesCaisseRepo {
    fun observerTous(): Flow<List<ServiceCaisse>>
    suspend fun ecrire(service: ServiceCaisse)
}
