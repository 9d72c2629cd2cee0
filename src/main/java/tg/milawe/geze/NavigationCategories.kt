/*
 * Bridges the view model and EcranCategories: four view-model flows are read as Compose state, and
 * user actions are sent back as lambdas that call view-model methods. Layout mode, the open
 * category and navigation callbacks come from the caller.
 */
package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.ecrans.EcranCategories

/** Écran des catégories : fiches, recherche, renommer/créer/archiver/réactiver et archives. */
@Composable
internal fun EcranCategoriesNav(
    vm: GezeViewModel, devise: Devise, enGrille: Boolean,
    surVue: (Boolean) -> Unit, categorieOuverte: String?,
    surFiche: (String?) -> Unit, surOuvrirHistorique: (String) -> Unit, surRetour: () -> Unit,
    retourArriere: @Composable (Boolean, () -> Unit) -> Unit,
) {
    // collectAsState subscribes to each flow and recomposes this function whenever one emits a new
    // value.
    val fiches by vm.categoriesFiches.collectAsState()
    val rech by vm.rechCategories.collectAsState()
    val ops by vm.operationsVisibles.collectAsState()
    val archivees by vm.categoriesArchivees.collectAsState()
    // Arguments are passed by position, so their order must match EcranCategories' parameter list
    // exactly. creerCategorie is passed twice: once with only a name, once with a name and a
    // second value.
    EcranCategories(
        fiches, rech, { vm.chercherCategorie(it) }, enGrille, surVue, surOuvrirHistorique,
        { id, nom -> vm.renommerCategorie(id, nom) }, { nom -> vm.creerCategorie(nom) },
        { vm.archiverCategorie(it) }, surRetour, devise, ops, archivees,
        { vm.reactiverCategorie(it) }, { nom, pour -> vm.creerCategorie(nom, pour) },
        categorieOuverte, surFiche, retourArriere,
    )
}
