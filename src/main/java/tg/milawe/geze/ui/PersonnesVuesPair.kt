package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Personne

/** Associe la liste des personnes à l'activité courante. */
internal object PersonnesVuesPair {
    /**
     * Bundles both values so they travel as one argument.
     */
    suspend operator fun invoke(personnes: List<Personne>, activite: Activite): Pair<List<Personne>, Activite> =
        Pair(personnes, activite)
}
