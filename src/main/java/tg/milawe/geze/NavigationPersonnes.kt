/*
 * Binds the Personnes directory screen to GezeViewModel by collecting its client, search-result,
 * category and debt flows as Compose state and handing them to EcranPersonnes with lambdas that
 * forward search, add and edit actions to the view model. Navigation and device callbacks from the
 * caller pass through unchanged, except WhatsApp, which is sent with an empty message.
 */
package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.ecrans.EcranPersonnes

/**
 * Navigation — Personnes : l'écran annuaire reste autonome,
 * l'orchestration données (flux, recherche, relevé, dettes, ajout et
 * modification de client) vit ici.
 */
@Composable
fun EcranPersonnesNav(
    vm: GezeViewModel,
    devise: Devise,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    personneOuverte: String?,
    surFiche: (String?) -> Unit,
    surOuvrirHistorique: (String) -> Unit,
    surOuvrirDette: (String) -> Unit,
    surRetour: () -> Unit,
    appeler: (String) -> Unit,
    envoyerWhatsApp: (String, String) -> Unit,
    lancerChoixContact: ((String, String) -> Unit) -> Unit,
    retourArriere: @Composable (Boolean, () -> Unit) -> Unit,
) {
    // Each flow emission triggers recomposition, so EcranPersonnes receives the latest values.
    val clients by vm.personnesFiches.collectAsState()
    val resultatsClients by vm.rechPersonnes.collectAsState()
    val categories by vm.categories.collectAsState()
    // The debts lambda filters actives by personneId; a client without active debt yields an empty
    // list.
    val etatDettes by vm.dettesEtat.collectAsState()

    // Arguments are positional, so their order must match EcranPersonnes' parameters exactly.
    EcranPersonnes(
        clients,
        resultatsClients,
        enGrille,
        surVue,
        { vm.chercherPersonne(it) },
        surOuvrirHistorique,
        surRetour,
        devise,
        personneOuverte,
        surFiche,
        { id -> vm.operationsDePersonne(id) },
        // Nom résolu via le snapshot catégories déjà en mémoire.
        { categId -> categId?.let { cid -> categories.find { it.id == cid }?.nom } },
        { id -> etatDettes.actives.filter { act -> act.dette.personneId == id } },
        surOuvrirDette,
        appeler,
        // WhatsApp sans message prérempli
        { tel -> envoyerWhatsApp(tel, "") },
        lancerChoixContact,
        { nom, tel -> vm.ajouterPersonne(nom, tel) },
        { id, nom, tel -> vm.modifierClient(id, nom, tel) },
        retourArriere,
    )
}
