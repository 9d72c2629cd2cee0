/*
 * Splits the people/activity pair and returns whatever Separation.personnesVues selects from it
 * and the four operation and debt lists.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Separation

internal class PersonnesVuesCombiner {
    suspend operator fun invoke(
        base: Pair<List<Personne>, Activite>,
        operations: List<Operation>,
        dettes: List<Dette>,
        flux: List<Operation>,
        fluxDettes: List<Dette>
    ): List<Personne> {
        // The activity becomes the last argument, filtre, of personnesVues.
        val (personnes, filtre) = base
        return Separation.personnesVues(personnes, operations, dettes, flux, fluxDettes, filtre)
    }
}
