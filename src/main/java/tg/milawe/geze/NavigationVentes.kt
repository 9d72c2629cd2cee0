/*
 * Connects the sales screen to GezeViewModel by collecting six of its state flows, deriving two
 * counts and a permission flag, and passing them with callbacks into EcranVentes. Callbacks are
 * memoized with remember: plain view-model references are keyed on vm, and lambdas that also call
 * a navigation callback are keyed on that callback too. Catalog screens are reached through
 * allerAuCatalogue; every other destination goes through allerA.
 */
package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.ecrans.EcranVentes

/**
 * Le carnet des ventes : relie l'état du [GezeViewModel] au composant
 * [EcranVentes]. Les lambdas sont mémorisées avec `remember` pour ne pas
 * recréer leurs instances à chaque recomposition.
 */
@Composable
fun EcranVentesNav(
    vm: GezeViewModel,
    onglets: List<Onglet>,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surMessage: (String) -> Unit,
    allerA: (Ecran) -> Unit,
    allerAuCatalogue: (Ecran) -> Unit,
) {
    // Each collectAsState subscribes to its flow, and every new emission recomposes this function
    // with the fresh value.
    val ventesEtat by vm.ventesEtat.collectAsState()
    val draftVente by vm.draftVente.collectAsState()
    val dettesEtat by vm.dettesEtat.collectAsState()
    val droits by vm.droits.collectAsState()
    val lignesNeuves by vm.lignesNeuves.collectAsState()
    val equipeVentes by vm.equipeVentes.collectAsState()
    // Analysis is enabled only when the collected rights contain VOIR_ANALYSE, so a change in
    // rights updates the screen on the next recomposition.
    val analyseAutorisee = droits.contains(Droit.VOIR_ANALYSE)

    val ventesVue = ventesEtat
    // A draft holding 3 lines gives a badge count of 3; an empty draft gives 0.
    val nbLignesNouvelle = draftVente.lignes.size
    // Counts only the active debts, not every debt in dettesEtat.
    val nbDettes = dettesEtat.actives.size
    // Because the key is vm, the same reference is reused until a different view model is passed,
    // which keeps these parameters of EcranVentes stable.
    val ouvrirTicket = remember(vm) { vm::ouvrirTicket }
    val choisirFenetre = remember(vm) { vm::choisirFenetreVentes }
    val choisirPlage = remember(vm) { vm::choisirPlageVentes }
    val chercherVentes = remember(vm) { vm::chercherVentes }
    val choisirPersonne = remember(vm) { vm::choisirPersonneVentes }
    val actualiserBoutique = remember(vm) { vm::actualiserLaBoutique }
    val montrerVentesArrivees = remember(vm) { vm::montrerVentesArrivees }
    val ventesArriveesVues = remember(vm) { vm::ventesArriveesVues }
    // Ouvre une feuille de vente neuve puis l'écran de la nouvelle vente.
    val nouvelleVente: () -> Unit =
        remember(vm, allerA) { { vm.ouvrirFeuilleVente(); allerA(Ecran.VENTE_NOUVELLE) } }
    // Abandonne la vente en cours et le signale par un message.
    val abandonnerVente: () -> Unit =
        remember(vm, surMessage) { { vm.abandonnerVente(); surMessage("Vente abandonnée") } }
    // The ARTICLES and CLIENTS destinations go through allerAuCatalogue, and a new callback
    // replaces the remembered lambda.
    val ouvrirArticles = remember(allerAuCatalogue) { { allerAuCatalogue(Ecran.ARTICLES) } }
    val ouvrirClients = remember(allerAuCatalogue) { { allerAuCatalogue(Ecran.CLIENTS) } }
    val ouvrirStock = remember(allerA) { { allerA(Ecran.STOCK) } }
    val ouvrirLicence = remember(allerA) { { allerA(Ecran.LICENCE) } }
    // surNouvelle is forwarded unchanged, separately from nouvelleVente, which opens a fresh sale
    // sheet before navigating.
    EcranVentes(
        etat = ventesVue,
        analyseAutorisee = analyseAutorisee,
        nbLignesNouvelle = nbLignesNouvelle,
        nbDettes = nbDettes,
        onglets = onglets,
        surOnglet = surOnglet,
        surNouvelle = surNouvelle,
        surNouvelleVente = nouvelleVente,
        surAbandonnerNouvelle = abandonnerVente,
        surOuvrirTicket = ouvrirTicket,
        surOuvrirArticles = ouvrirArticles,
        surOuvrirClients = ouvrirClients,
        surOuvrirStock = ouvrirStock,
        surChoisirFenetre = choisirFenetre,
        surChoisirPlage = choisirPlage,
        surChercher = chercherVentes,
        lignesNeuves = lignesNeuves,
        equipe = equipeVentes,
        surChoisirPersonne = choisirPersonne,
        surActualiser = actualiserBoutique,
        surLicence = ouvrirLicence,
        surMontrerArrivees = montrerVentesArrivees,
        surArriveesVues = ventesArriveesVues,
    )
}
