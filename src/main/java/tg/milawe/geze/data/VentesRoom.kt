/*
 * Exposes sales to the domain layer by converting between domain objects and database entities
 * with versDomaine and versEntite. The four observe methods map each list that a DAO flow emits,
 * so callers receive fresh domain lists whenever the underlying data is re-emitted. The recording,
 * cancelling, forgiving, credit and return methods take a Prete result that was computed before
 * the call and write every record it carries inside enUneSeuleEcriture. ajouter and ajouterLigne
 * issue their writes directly, without that wrapper.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.ResultatAnnulation
import tg.milawe.geze.domain.ResultatGrace
import tg.milawe.geze.domain.ResultatPassage
import tg.milawe.geze.domain.ResultatRetour
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.VentesRepo

/**
 * Implémentation Room du dépôt des ventes.
 */
class VentesRoom(private val db: GezeDb) : VentesRepo {
    override fun observerToutes(): Flow<List<Vente>> = db.ventes().observerToutes().map { l -> l.map { it.versDomaine() } }
    override fun observerLignes(): Flow<List<LigneVente>> = db.lignesVente().observerToutes().map { l -> l.map { it.versDomaine() } }
    override fun observerAnnulees(): Flow<List<Vente>> = db.ventes().observerAnnulees().map { l -> l.map { it.versDomaine() } }
    override fun observerLignesDesAnnulees(): Flow<List<LigneVente>> =
        db.lignesVente().observerDesAnnulees().map { l -> l.map { it.versDomaine() } }

    /**
     * The sale is written before its lines, each line as its own call.
     */
    override suspend fun ajouter(vente: Vente, lignes: List<LigneVente>) {
        db.ventes().ecrire(vente.versEntite())
        lignes.forEach { db.lignesVente().ecrire(it.versEntite()) }
    }

    override suspend fun ajouterLigne(ligne: LigneVente) { db.lignesVente().ecrire(ligne.versEntite()) }
    override suspend fun supprimer(id: String, quand: Long) { db.ventes().supprimer(id, quand) }
    /**
     * maxNumero returns null when no sale exists, so the first number is 1; with a highest number
     * of 41 the result is 42.
     */
    override suspend fun prochainNumero(): Int = (db.ventes().maxNumero() ?: 0) + 1

    override suspend fun enregistrer(prete: ResultatVente.Prete) {
        db.enUneSeuleEcriture {
            // Operation and debt are optional, so a sale that carries neither writes only the
            // sale, its lines and the updated articles.
            prete.operation?.let { db.operations().ecrire(it.versEntite()) }
            prete.dette?.let { db.dettes().ecrire(it.versEntite()) }
            db.ventes().ecrire(prete.vente.versEntite())
            prete.lignes.forEach { db.lignesVente().ecrire(it.versEntite()) }
            prete.articlesMaj.forEach { db.articles().ecrire(it.versEntite()) }
        }
    }

    override suspend fun annuler(prete: ResultatAnnulation.Prete, quand: Long) {
        db.enUneSeuleEcriture {
            db.ventes().annuler(prete.venteId, quand, prete.annulePar)
            // supprimerLignes is only reached with a non-empty list of ids, and quand is passed as
            // the time of each removal.
            if (prete.lignesIds.isNotEmpty()) db.lignesVente().supprimerLignes(prete.lignesIds, quand)
            prete.operationId?.let { db.operations().supprimer(it, quand) }
            prete.detteId?.let { db.dettes().supprimer(it, quand) }
            prete.articlesMaj.forEach { db.articles().ecrire(it.versEntite()) }
        }
    }

    override suspend fun gracier(prete: ResultatGrace.Prete) {
        db.enUneSeuleEcriture {
            db.ventes().ecrire(prete.vente.versEntite())
            db.dettes().ecrire(prete.dette.versEntite())
        }
    }

    override suspend fun passerACredit(prete: ResultatPassage.Prete) {
        db.enUneSeuleEcriture {
            db.operations().ecrire(prete.operation.versEntite())
            db.dettes().ecrire(prete.dette.versEntite())
            db.ventes().ecrire(prete.vente.versEntite())
        }
    }

    /**
     * Lines, article updates and stock adjustments are lists that may be empty, while operation,
     * debt and sale are written only when present.
     */
    override suspend fun rendre(prete: tg.milawe.geze.domain.ResultatRetour.Pret) {
        db.enUneSeuleEcriture {
            prete.lignes.forEach { db.lignesVente().ecrire(it.versEntite()) }
            prete.operation?.let { db.operations().ecrire(it.versEntite()) }
            prete.dette?.let { db.dettes().ecrire(it.versEntite()) }
            prete.vente?.let { db.ventes().ecrire(it.versEntite()) }
            prete.articlesMaj.forEach { db.articles().ecrire(it.versEntite()) }
            prete.ajustements.forEach { db.ajustementsStock().ecrire(it.versEntite()) }
        }
    }
}
