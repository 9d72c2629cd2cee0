package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.domain.Packs

/**
 * L'état de chaque pack d'activité : le nombre de catégories du pack, celles qui restent à
 * créer et celles à retirer, repris de [Packs].
 */
internal class PacksCombiner {
    /**
     * One entry per PackActivite value, in enum order; each count is a list size, so it is zero
     * when nothing remains to create or remove.
     */
    suspend operator fun invoke(categories: List<Categorie>, operations: List<Operation>): List<EtatPack> =
        PackActivite.values().map { activite ->
            EtatPack(
                activite,
                Packs.categories(activite).size,
                Packs.aCreer(activite, categories).size,
                Packs.aRetirer(activite, categories, operations).size,
            )
        }
}
