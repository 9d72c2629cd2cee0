package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.OperateursRepo

/**
 * Réalisation Room du [OperateursRepo] : stocke les comptes des opérateurs
 * dans la base locale. L'archivage renseigne la date de suppression.
 *
 * La conversion entité↔domaine passe par [versDomaine] / [versEntite] : le haut
 * niveau ne connaît que les [Operateur].
 */
class OperateursRoom(private val db: GezeDb) : OperateursRepo {

    /**
     * The conversion runs on every emission, so each table change rebuilds the whole list.
     */
    override fun observerTous(): Flow<List<Operateur>> =
        db.operateurs().observerTous().map { liste -> liste.map { it.versDomaine() } }

    override fun observerArchives(): Flow<List<Operateur>> =
        db.operateurs().observerArchives().map { liste -> liste.map { it.versDomaine() } }

    /**
     * Uses the same replacing write as modifier. Adding an existing id overwrites that account
     * instead of failing.
     */
    override suspend fun ajouter(operateur: Operateur) {
        db.operateurs().ecrire(operateur.versEntite())
    }

    override suspend fun modifier(operateur: Operateur) {
        // upsert sur la même clé (id) : met à jour le compte sans changer son identifiant
        db.operateurs().ecrire(operateur.versEntite())
    }

    /**
     * Soft delete: the row stays in the table and moves from observerTous to observerArchives.
     */
    override suspend fun archiver(id: String, quand: Long) {
        db.operateurs().archiver(id, quand)
    }
}
