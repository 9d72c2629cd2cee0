/*
 * Saves a client through personnes.ajouter, either as an updated copy of deja or as a new Personne
 * with a fresh id tied to the current activite. The saved id is then passed to marquerNeuves.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.nouvelId

/**
 * Création d'un client, ou mise à jour de [deja] s'il existe déjà.
 */
class CreerClientAction(
    private val deja: Personne?, private val viewModel: GezeViewModel,
    private val tel: String?, private val now: Long, private val propre: String,
) {
    suspend operator fun invoke() {
        // An existing client keeps its telephone when tel is null, and its name is left unchanged.
        // propre is used only for new clients.
        if (deja != null) {
            viewModel.graph.personnes.ajouter(
                deja.copy(
                    telephone = tel ?: deja.telephone,
                    modifieLe = now,
                ),
            )
            viewModel.marquerNeuves(deja.id)
        } else {
            val id = nouvelId()
            viewModel.graph.personnes.ajouter(
                Personne(
                    id = id, nom = propre, creeLe = now, modifieLe = now,
                    telephone = tel,
                    activite = viewModel._activite.value,
                ),
            )
            viewModel.marquerNeuves(id)
        }
    }
}
