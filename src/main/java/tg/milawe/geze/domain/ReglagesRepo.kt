package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

interface ReglagesRepo {
    fun observer(): Flow<Reglages?>
    suspend fun initialiser(devise: Devise, compteParDefautId: String)
    suspend fun majDevise(devise: Devise)
    suspend fun majCompteParDefaut(compteId: String)
    suspend fun majMasquage(masque: Boolean)
    suspend fun majMonde(monde: String)
    /**
     * null removes the imposed theme; true or false imposes one.
     */
    suspend fun majModeSombre(sombre: Boolean?)
}
