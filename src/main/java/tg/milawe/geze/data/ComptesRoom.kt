package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.ComptesRepo
import tg.milawe.geze.domain.EpochMilli

/** Implémentation Room de [ComptesRepo]. */
class ComptesRoom(private val db: GezeDb) : ComptesRepo {
    override fun observerTous(): Flow<List<Compte>> =
        db.comptes().observerTous().map { liste -> liste.map { it.versDomaine() } }

    override fun observerArchives(): Flow<List<Compte>> =
        db.comptes().observerArchives().map { liste -> liste.map { it.versDomaine() } }

    override suspend fun tousMemeArchives(): List<Compte> = db.comptes().tousMemeArchives().map { it.versDomaine() }

    // Le premier compte créé ; le semis de la base en pose un dès la création.
    override suspend fun compteStandard(): Compte = checkNotNull(db.comptes().standard()).versDomaine()

    override suspend fun ajouter(compte: Compte) = db.comptes().ecrire(compte.versEntite())
    override suspend fun modifier(compte: Compte) = db.comptes().ecrire(compte.versEntite())
    override suspend fun archiver(id: String, quand: EpochMilli) = db.comptes().archiver(id, quand)
    override suspend fun restaurer(id: String, quand: EpochMilli) = db.comptes().restaurer(id, quand)
    override suspend fun effacer(id: String) = db.comptes().effacer(id)
}
