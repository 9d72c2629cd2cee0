/*
 * Builds the detail sheet for one account from already-loaded accounts, operations, balances and
 * name lists, or returns null when no account has the given id. Operations are filtered to the
 * account once, and that subset feeds the count, latest date, totals and project figures, while
 * the balance is computed from the full list.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Projets
import tg.milawe.geze.domain.TypeOperation

internal suspend fun loadFicheCompte(
    compteId: String,
    comptes: List<Compte>,
    operations: List<Operation>,
    soldes: Map<String, Long>,
    donnees: Triple<List<Categorie>, List<Personne>, Map<String, ResumePassage>>
): FicheCompte? {
    val compte = comptes.firstOrNull { it.id == compteId } ?: return null
    val (categories, personnes) = donnees
    val catParId = categories.associate { it.id to it.nom }
    val persParId = personnes.associate { it.id to it.nom }
    val opsCompte = Calculs.operationsDuCompte(compte.id, operations)

    // The five newest operations are labelled by designation, else person name, else category
    // name, else account name, and an id absent from its map falls through to the next choice. A
    // missing soldes entry gives a remainder of 0.
    return FicheCompte(
        id = compte.id, nom = compte.nom, solde = Calculs.soldeCompte(compte, operations),
        soldeInitial = compte.soldeInitial, nbOperations = opsCompte.size,
        derniereMillis = opsCompte.maxOfOrNull { it.dateMillis },
        entrees = Calculs.totalEntrees(opsCompte),
        sorties = Calculs.totalSorties(opsCompte),
        resteAPercevoir = soldes[compte.id] ?: 0L,
        coutEstime = compte.coutEstime,
        recuDuClient = Projets.recuDuClient(opsCompte),
        avancement = Projets.avancement(compte, opsCompte),
        dernieres = opsCompte.sortedByDescending { it.dateMillis }.take(5).map { o ->
            ApercuOperation(
                id = o.id,
                libelle = o.designation ?: o.personneId?.let { persParId[it] } ?: o.categorieId?.let { catParId[it] } ?: compte.nom,
                sousTitre = listOfNotNull(libelleDate(o.dateMillis), o.categorieId?.let { catParId[it] }).joinToString(" · "),
                montant = o.montant, entree = (o.type == TypeOperation.ENTREE)
            )
        }
    )
}
