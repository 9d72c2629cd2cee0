package tg.milawe.geze.ui

import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.FichesPersonnes
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.SensDette

/**
 * Les fiches de l'onglet Personnes : le solde des dettes actives par personne, puis le filtre
 * de la recherche sur le nom normalisé.
 */
internal class PersonnesFichesCombiner {
    suspend operator fun invoke(
        personnes: List<Personne>,
        operations: List<Operation>,
        recherche: String,
        etat: DettesEtat,
    ): List<FichePersonne> {
        // Debts with no person are dropped first, so the !! below cannot fail; people without
        // active debts get no map entry.
        val parPersonne = etat.actives.filter { it.dette.personneId != null }
            .groupBy { it.dette.personneId!! }
            .mapValues { (_, lignes) ->
                // Solde signé : positif pour ce qu'on me doit, négatif pour ce que je dois.
                lignes.sumOf { if (it.dette.sens == SensDette.ON_ME_DOIT) it.restant else -it.restant }
            }
        val fiches = FichesPersonnes.compter(personnes, operations, parPersonne)
        // A blank search returns every fiche unfiltered.
        if (recherche.isBlank()) return fiches
        // Both sides are normalised, so the match ignores whatever normaliser folds away.
        val rn = Normalisation.normaliser(recherche)
        return fiches.filter { Normalisation.normaliser(it.personne.nom).contains(rn) }
    }
}
