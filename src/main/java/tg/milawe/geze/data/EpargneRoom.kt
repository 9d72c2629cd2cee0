/*
 * Bridges the savings repository interface to the database: reads turn entity flows into domain
 * lists, writes convert domain objects to entities, and deletions pass an id and a time straight
 * to the epargne DAO.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.EpargneRepo
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Versement

/** Adapte [GezeDb] à l'interface métier, y compris la transaction [verser]. */
internal class EpargneRoom(private val db: GezeDb) : EpargneRepo {

    /**
     * Each emitted entity list is mapped element by element, so observers receive domain objects
     * only.
     */
    override fun observerObjectifs() = db.epargne().observerObjectifs().map { l -> l.map { it.versDomaine() } }
    override fun observerVersements() = db.epargne().observerVersements().map { l -> l.map { it.versDomaine() } }
    override suspend fun ecrireObjectif(objectif: Objectif) = db.epargne().ecrireObjectif(objectif.versEntite())
    override suspend fun supprimerObjectif(id: String, quand: Long) = db.epargne().supprimerObjectif(id, quand)

    override suspend fun verser(versement: Versement, operations: List<Operation>) =
        db.enUneSeuleEcriture {
            // Operations are written first, then the deposit, all inside one enUneSeuleEcriture
            // block; an empty operations list stores just the deposit.
            operations.forEach { db.operations().ecrire(it.versEntite()) }
            db.epargne().ecrireVersement(versement.versEntite())
        }

    override suspend fun supprimerVersement(id: String, quand: Long) =
        db.epargne().supprimerVersement(id, quand)
    /** Enregistre directement un versement — SANS nouvelle opération. */
    override suspend fun ecrireVersement(versement: Versement) =
        db.epargne().ecrireVersement(versement.versEntite())
}
