package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.ParkingRepo
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.ResultatEntree
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.TypeEngin

/** Adaptateur Room du domaine : traduit [ParkingRepo] en appels aux DAO. */
class ParkingRoom(private val db: GezeDb) : ParkingRepo {

    /**
     * Each DAO emission converts the whole list again, so collectors only ever receive domain
     * objects, never entity rows.
     */
    override fun observerTypes(): Flow<List<TypeEngin>> =
        db.typesEngin().observerTous().map { lignes -> lignes.map { it.versDomaine() } }

    override fun observerPassages(): Flow<List<Passage>> =
        db.passages().observerTous().map { lignes -> lignes.map { it.versDomaine() } }

    override suspend fun ecrireType(type: TypeEngin) {
        db.typesEngin().ecrire(type.versEntite())
    }

    /**
     * The deletion time is passed to the DAO unchanged.
     */
    override suspend fun supprimerType(id: String, quand: Long) {
        db.typesEngin().supprimer(id, quand)
    }

    // Identifiants supprimés des types et des passages, réunis en un seul ensemble.
    override fun observerIdsSupprimes(): Flow<Set<String>> =
        combine(
            db.typesEngin().observerIdsSupprimes(),
            db.passages().observerIdsSupprimes(),
        ) { types, passages -> (types + passages).toSet() }

    /**
     * Numbers continue from the highest one stored. An empty table gives 1, and a maximum of 41
     * gives 42.
     */
    override suspend fun prochainNumero(): Int = (db.passages().maxNumero() ?: 0) + 1

    override suspend fun entrer(prete: ResultatEntree.Prete) {
        db.enUneSeuleEcriture {
            // L'opération (s'il y en a une) et le passage partent dans la même écriture.
            prete.operation?.let { db.operations().ecrire(it.versEntite()) }
            db.passages().ecrire(prete.passage.versEntite())
        }
    }

    override suspend fun sortir(prete: ResultatSortie.Prete) {
        db.enUneSeuleEcriture {
            // Idem : l'opération (s'il y en a une) et le passage partent ensemble.
            prete.operation?.let { db.operations().ecrire(it.versEntite()) }
            db.passages().ecrire(prete.passage.versEntite())
        }
    }

    override suspend fun supprimerPassage(id: String, quand: Long) {
        db.passages().supprimer(id, quand)
    }

    /**
     * This writes the passage on its own, with no operation. Only entrer and sortir pair a passage
     * with its operation.
     */
    override suspend fun ecrirePassage(passage: Passage) {
        db.passages().ecrire(passage.versEntite())
    }
}
