/*
 * Declares the sales storage contract: suspending writes that each take an already prepared result
 * (sale, return, grace, credit switch, cancellation) or a raw sale, plus Flow streams of all
 * sales, of cancelled sales and of their lines.
 */
package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

interface VentesRepo {
    suspend fun prochainNumero(): Int

    suspend fun enregistrer(prete: ResultatVente.Prete)

    suspend fun rendre(prete: ResultatRetour.Pret)

    suspend fun gracier(prete: ResultatGrace.Prete)

    suspend fun passerACredit(prete: ResultatPassage.Prete)

    /**
     * The caller passes in the time of the cancellation, as it does for supprimer.
     */
    suspend fun annuler(prete: ResultatAnnulation.Prete, quand: Long)

    suspend fun supprimer(id: String, quand: Long)

    suspend fun ajouterLigne(ligne: LigneVente)

    fun observerAnnulees(): kotlinx.coroutines.flow.Flow<List<Vente>>

    fun observerLignesDesAnnulees(): kotlinx.coroutines.flow.Flow<List<LigneVente>>

    fun observerToutes(): kotlinx.coroutines.flow.Flow<List<Vente>>

    fun observerLignes(): kotlinx.coroutines.flow.Flow<List<LigneVente>>

    suspend fun ajouter(vente: Vente, lignes: List<LigneVente>)
}
