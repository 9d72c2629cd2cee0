/*
 * Runs the whole app from one saveable Ecran value: allerA only replaces it, and a large when
 * mounts the screen or Nav module for that value. The sheets the view model opens are composed
 * after the screen. There is no back stack. Each page reachable from several places has a saveable
 * return variable, set by the caller just before navigating and read both by the page's own back
 * action and by the computed BackHandler target. Requests from the activity wait until splash and
 * onboarding are over, are served by keyed effects and are then cleared through their reset
 * callbacks.
 */
package tg.milawe.geze

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Activites
import tg.milawe.geze.domain.Bilans
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.ModeBoutique
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.Relance
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.VueStock
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.IndexReglages
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.ecrans.EcranAcces
import tg.milawe.geze.ui.ecrans.EcranAccueil
import tg.milawe.geze.ui.ecrans.EcranAlertes
import tg.milawe.geze.ui.ecrans.EcranAnalyse
import tg.milawe.geze.ui.ecrans.EcranBientot
import tg.milawe.geze.ui.ecrans.EcranCaisse
import tg.milawe.geze.ui.ecrans.EcranCalculatrice
import tg.milawe.geze.ui.ecrans.EcranClients
import tg.milawe.geze.ui.ecrans.EcranCompte
import tg.milawe.geze.ui.ecrans.EcranComptes
import tg.milawe.geze.ui.ecrans.EcranDetailDette
import tg.milawe.geze.ui.ecrans.EcranDettes
import tg.milawe.geze.ui.ecrans.EcranGezeWeb
import tg.milawe.geze.ui.ecrans.EcranHistorique
import tg.milawe.geze.ui.ecrans.EcranImprimante
import tg.milawe.geze.ui.ecrans.EcranJournal
import tg.milawe.geze.ui.ecrans.EcranLectureSms
import tg.milawe.geze.ui.ecrans.EcranNotifications
import tg.milawe.geze.ui.ecrans.EcranProfil
import tg.milawe.geze.ui.ecrans.EcranRapports
import tg.milawe.geze.ui.ecrans.EcranReappro
import tg.milawe.geze.ui.ecrans.EcranRechercheReglages
import tg.milawe.geze.ui.ecrans.EcranReglages
import tg.milawe.geze.ui.ecrans.EcranSaisie
import tg.milawe.geze.ui.ecrans.EcranSauvegarde
import tg.milawe.geze.ui.ecrans.EcranSignalVente
import tg.milawe.geze.ui.ecrans.EcranSplash
import tg.milawe.geze.ui.ecrans.EcranSuggestionsSms
import tg.milawe.geze.ui.ecrans.EcranTicket
import tg.milawe.geze.ui.ecrans.EcranVente
import tg.milawe.geze.ui.ecrans.EcranVerrouillage
import tg.milawe.geze.ui.ecrans.FeuilleRendre
import tg.milawe.geze.ui.ecrans.FeuilleTicket
import tg.milawe.geze.ui.ecrans.FicheOperation
import tg.milawe.geze.ui.theme.GezeTheme

/** Le temps minimal de l'écran d'ouverture, en millisecondes. */
private const val DUREE_SPLASH = 1_200L

/** L'écran où mène chaque onglet de la barre du bas (null : aucun). */
private fun ecranDe(onglet: Onglet): Ecran? = when (onglet) {
    Onglet.ACCUEIL -> Ecran.ACCUEIL
    Onglet.HISTORIQUE -> Ecran.HISTORIQUE
    Onglet.DETTES -> Ecran.DETTES
    Onglet.VENTES -> Ecran.VENTES
    Onglet.CREDITS -> Ecran.CREDITS
    Onglet.STOCK -> Ecran.STOCK
    Onglet.CAISSE -> Ecran.CAISSE
    Onglet.PARKING -> Ecran.PARKING
    Onglet.DEDANS -> Ecran.DEDANS
    Onglet.ANALYSE -> Ecran.ANALYSE
    Onglet.RECUS -> Ecran.RECUS
    // AUCUN maps to no screen, so surOnglet ignores it and the choice of home skips it.
    Onglet.AUCUN -> null
}

/** Les pages qui s'ouvrent depuis les réglages, et y reviennent. */
private val PAGES_DES_REGLAGES: Set<Ecran> = setOf(
    Ecran.PROFIL, Ecran.COMPTES, Ecran.TICKET, Ecran.IMPRIMANTE, Ecran.SIGNAL_VENTE,
    Ecran.VERROUILLAGE, Ecran.LECTURE_SMS, Ecran.ALERTES, Ecran.SAUVEGARDE,
    Ecran.SAUVEGARDE_EN_LIGNE, Ecran.GEZE_WEB, Ecran.LICENCE, Ecran.CATEGORIES,
    Ecran.PERSONNES, Ecran.ACCES, Ecran.RECHERCHE_REGLAGES, Ecran.JOURNAL,
)

/**
 * La racine de l'application : l'écran courant, tenu dans [ecran], et un `when` qui monte
 * l'écran (ou le module « Nav ») de chaque valeur. Les retours sont tenus ici ; les demandes que
 * [MainActivity] transmet (raccourci, bilan, SMS à ranger, épargne, sauvegarde en ligne) ouvrent
 * leur écran puis sont effacées par leur rappel.
 */
@Composable
fun AppGeze(
    vm: GezeViewModel,
    raccourci: TypeOperation?,
    resetRaccourci: () -> Unit,
    bilan: RythmeBilan?,
    resetBilan: () -> Unit,
    aRanger: Boolean,
    resetARanger: () -> Unit,
    epargne: DemandeEpargne?,
    resetEpargne: () -> Unit,
    sauvegardeEnLigne: Boolean,
    resetSauvegardeEnLigne: () -> Unit,
    afficherMessage: (String) -> Unit,
    gestes: GestesAppareil,
) {
    // Saveable, so the current screen survives activity recreation; a fresh start always goes
    // through SPLASH.
    val ecran: MutableState<Ecran> = rememberSaveable { mutableStateOf(Ecran.SPLASH) }
    // Only replaces the value; the back target is derived below from the return variables, not
    // from a history.
    val allerA: (Ecran) -> Unit = { ecran.value = it }
    // Tied to this composition: coroutines launched here for printing or savings navigation are
    // cancelled if AppGeze leaves.
    val scope = rememberCoroutineScope()

    // Each collected flow recomposes AppGeze when it changes, which re-evaluates the mode, the
    // tabs and the back target below.
    val reglages by vm.reglages.collectAsState()
    val activite by vm.activite.collectAsState()
    val droits by vm.droits.collectAsState()
    val enPoste by vm.enPoste.collectAsState()
    val comptoirActif by vm.comptoirActif.collectAsState()
    val comptoirFerme by vm.comptoirFerme.collectAsState()
    val porteDuPoste by vm.porteDuPoste.collectAsState()
    val dettesEtat by vm.dettesEtat.collectAsState()
    val verrouille by vm.verrouille.collectAsState()
    val lignesNeuves by vm.lignesNeuves.collectAsState()
    val imprimanteAdresse by vm.imprimanteAdresse.collectAsState()
    val nomProfil by vm.nomProfil.collectAsState()

    // Le mode : tous les droits font le patron, les autres tiennent la caisse.
    val mode = if (droits.containsAll(Droit.entries)) ModeBoutique.PATRON else ModeBoutique.CAISSIER
    // The tabs depend on both the activity and the mode derived just above.
    val onglets = Activites.onglets(activite, mode)
    // Home is the first tab that has a screen: if the first tab maps to nothing and the second is
    // VENTES, home is VENTES. When no tab maps, home is ACCUEIL.
    val accueil = onglets.firstNotNullOfOrNull(::ecranDe) ?: Ecran.ACCUEIL
    // Lu au moment où l'effet d'ouverture tranche, non à son lancement.
    val accueilCourant by rememberUpdatedState(accueil)
    // The active debt count passed to every screen with a tab bar.
    val nbDettes = dettesEtat.actives.size
    // Read on each recomposition, not collected as state.
    val devise = vm.deviseCourante()
    val boutique = activite == Activite.BOUTIQUE

    // Les retours tenus par l'appelant.
    var ongletCourant by rememberSaveable { mutableStateOf(Ecran.ACCUEIL) }
    // Each return variable is written just before navigating to its page and read by that page's
    // back action. After recreation the saved value is restored, so the default only serves when
    // no caller ever set it.
    var retourDette by rememberSaveable { mutableStateOf(Ecran.DETTES) }
    var retourArticle by rememberSaveable { mutableStateOf(Ecran.ARTICLES) }
    var retourCatalogue by rememberSaveable { mutableStateOf(Ecran.VENTES) }
    var retourReglages by rememberSaveable { mutableStateOf(Ecran.REGLAGES) }
    var retourParking by rememberSaveable { mutableStateOf(Ecran.PARKING) }
    var retourReglagesParking by rememberSaveable { mutableStateOf(Ecran.REGLAGES) }
    var retourVerser by rememberSaveable { mutableStateOf(Ecran.EPARGNE) }
    var retourFiche by rememberSaveable { mutableStateOf(Ecran.EPARGNE) }
    var retourCreer by rememberSaveable { mutableStateOf(Ecran.EPARGNE) }
    // The ids of the open article, person and category, for the pages that show one; null means
    // none is chosen.
    var articleOuvert by rememberSaveable { mutableStateOf<String?>(null) }
    var personneOuverte by rememberSaveable { mutableStateOf<String?>(null) }
    var categorieOuverte by rememberSaveable { mutableStateOf<String?>(null) }
    // One grid-or-list choice shared by the debts, stock, articles, persons and categories
    // screens.
    var enGrille by rememberSaveable { mutableStateOf(false) }
    var retenu by rememberSaveable { mutableStateOf(false) }
    // Plain remember, unlike its neighbours: a completed parking exit is dropped when the activity
    // is recreated.
    var sortieFaite by remember { mutableStateOf<ResultatSortie.Prete?>(null) }
    var sortiePreselection by rememberSaveable { mutableStateOf<String?>(null) }
    var vueStock by rememberSaveable { mutableStateOf(VueStock.TOUT) }
    var rechercheStock by rememberSaveable { mutableStateOf("") }
    // Also plain remember, so folded shelves unfold again after recreation.
    var rayonsReplies by remember { mutableStateOf(emptySet<String>()) }
    // Kept as a MutableState rather than a delegate, because the printing helpers receive it and
    // set it themselves.
    val impressionEnCours = remember { mutableStateOf(false) }
    // Held here so the article and stock lists keep their scroll position while the user visits
    // other screens.
    val etatArticles = rememberLazyListState()
    val etatStock = rememberLazyListState()

    // Un onglet touché : son écran, retenu comme point de retour des pages.
    val surOnglet: (Onglet) -> Unit = { onglet ->
        ecranDe(onglet)?.let { cible ->
            ongletCourant = cible
            // The tab's screen becomes the return point for SAISIE, REGLAGES and the other pages
            // that go back to ongletCourant.
            allerA(cible)
        }
    }
    // Le « + » : une saisie, une vente ou une entrée au parking, selon l'activité.
    val surNouvelle: () -> Unit = {
        when (activite) {
            Activite.PERSONNEL -> {
                vm.nouvelleSaisie()
                allerA(Ecran.SAISIE)
            }
            Activite.BOUTIQUE -> {
                vm.ouvrirFeuilleVente()
                allerA(Ecran.VENTE_NOUVELLE)
            }
            Activite.PARKING -> {
                // The entry page returns to DEDANS if it was opened from there, and to PARKING
                // otherwise. The current parking ticket is closed before entering.
                retourParking = if (ecran.value == Ecran.DEDANS) Ecran.DEDANS else Ecran.PARKING
                vm.fermerTicketParking()
                allerA(Ecran.PARKING_ENTREE)
            }
        }
    }
    // Pages opened from the settings search return to the search; all others return to REGLAGES.
    // For PARKING_REGLAGES the exact screen it was opened from is also kept, since that page has
    // its own return.
    val ouvrirReglage: (Ecran) -> Unit = { cible ->
        retourReglages = if (ecran.value == Ecran.RECHERCHE_REGLAGES) Ecran.RECHERCHE_REGLAGES else Ecran.REGLAGES
        if (cible == Ecran.PARKING_REGLAGES) retourReglagesParking = ecran.value
        allerA(cible)
    }

    // Remembered per vm and gestes, so the object is built once. Its lambdas read and write the
    // saveable return states directly and so always see current values. The first allerA stays
    // valid because it only writes the remembered ecran.
    val gestesEpargne = remember(vm, gestes) {
        GestesEpargne(
            allerA = allerA,
            retourVerser = { retourVerser },
            surRetourVerser = { retourVerser = it },
            retourFiche = { retourFiche },
            surRetourFiche = { retourFiche = it },
            retourCreer = { retourCreer },
            surRetourCreer = { retourCreer = it },
            ouvrirDepuisAccueil = { id ->
                vm.ouvrirObjectif(id)
                retourFiche = Ecran.ACCUEIL
                allerA(Ecran.EPARGNE_FICHE)
            },
            creerDepuisAccueil = {
                vm.nouvelObjectif()
                retourCreer = Ecran.ACCUEIL
                allerA(Ecran.EPARGNE_CREER)
            },
            porte = { allerA(Ecran.EPARGNE) },
            depuisNotification = { demande ->
                // La notification ouvre l'épargne une fois son état chargé.
                scope.launch {
                    fetchEpargneEtat(vm)
                    val id = demande.objectifId
                    // FICHE or VERSER with an objective id opens that objective on the matching
                    // page; any other request, or a missing id, opens the savings list.
                    when {
                        demande.quoi == QuoiEpargne.FICHE && id != null -> {
                            vm.ouvrirObjectif(id)
                            // Back from a page opened by a notification leads to the savings list,
                            // not to the screen that was showing.
                            retourFiche = Ecran.EPARGNE
                            allerA(Ecran.EPARGNE_FICHE)
                        }
                        demande.quoi == QuoiEpargne.VERSER && id != null -> {
                            vm.ouvrirObjectif(id)
                            retourVerser = Ecran.EPARGNE
                            allerA(Ecran.EPARGNE_VERSER)
                        }
                        else -> allerA(Ecran.EPARGNE)
                    }
                }
            },
            demanderNotifications = gestes.demanderNotifications,
            retourArriere = gestes.RetourArriere,
            partager = gestes.partagerTicket,
        )
    }

    // Le départ : l'ouverture, puis l'accueil des nouveaux ou l'écran d'accueil.
    val demarre = ecran.value != Ecran.SPLASH && ecran.value != Ecran.ONBOARDING
    // The splash effect is composed only while on SPLASH, and runs once per arrival there.
    if (ecran.value == Ecran.SPLASH) {
        LaunchedEffect(Unit) {
            // Asked first, so the lookup runs while the splash waits.
            vm.chercherLesNouveautes()
            // Des réglages enregistrés disent une installation déjà faite.
            val connus = withTimeoutOrNull(DUREE_SPLASH) { vm.reglages.first { it != null } }
            // When settings are found, the splash waits another half of DUREE_SPLASH. If they
            // arrive after 200 ms it lasts about 800 ms; with none, the wait hits 1,200 ms and the
            // next screen is ONBOARDING.
            if (connus != null) delay(DUREE_SPLASH / 2)
            // The return tab is set on both paths, so leaving onboarding or a page later finds a
            // valid tab.
            ongletCourant = accueilCourant
            allerA(if (connus == null) Ecran.ONBOARDING else accueilCourant)
        }
    }

    // Les demandes transmises par l'activité, chacune effacée une fois servie.
    LaunchedEffect(raccourci, demarre) {
        // demarre is a key, so a request that arrives during splash or onboarding waits and is
        // served as soon as the app has started. The reset clears it, so the effect does nothing
        // when it restarts.
        if (raccourci != null && demarre) {
            vm.nouvelleSaisie()
            vm.saisieType(raccourci)
            allerA(Ecran.SAISIE)
            resetRaccourci()
        }
    }
    LaunchedEffect(bilan, demarre) {
        if (bilan != null && demarre) {
            // A window with a missing bound opens the analysis without changing its range.
            val fenetre = Bilans.fenetre(bilan, aujourdHui())
            val du = fenetre.debut
            val au = fenetre.fin
            if (du != null && au != null) vm.choisirPlageAnalyse(du, au)
            allerA(Ecran.ANALYSE)
            resetBilan()
        }
    }
    LaunchedEffect(aRanger, demarre) {
        if (aRanger && demarre) {
            allerA(Ecran.SUGGESTIONS_SMS)
            resetARanger()
        }
    }
    // Served by gestesEpargne.depuisNotification, which launches its own coroutine, so the request
    // is cleared right after that launch and before the navigation completes.
    LaunchedEffect(epargne, demarre) {
        if (epargne != null && demarre) {
            gestesEpargne.depuisNotification(epargne)
            resetEpargne()
        }
    }
    LaunchedEffect(sauvegardeEnLigne, demarre) {
        if (sauvegardeEnLigne && demarre) {
            allerA(Ecran.SAUVEGARDE_EN_LIGNE)
            resetSauvegardeEnLigne()
        }
    }

    // Sortie et retour au premier plan : le verrou compte l'absence.
    val cycle = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner and vm, so the observer is registered again if either changes;
    // LifecycleObserverDisposable is the result the effect hands back for disposal.
    DisposableEffect(cycle, vm) {
        val observateur = LifecycleEventObserver { _, evenement ->
            when (evenement) {
                // Both events pass the monotonic clock, so the time away does not depend on
                // wall-clock changes.
                Lifecycle.Event.ON_STOP -> vm.noterSortie(gestes.horlogeMonotone())
                Lifecycle.Event.ON_START -> vm.auRetourAuPremierPlan(gestes.horlogeMonotone())
                else -> Unit
            }
        }
        cycle.lifecycle.addObserver(observateur)
        LifecycleObserverDisposable(cycle, observateur)
    }
    LaunchedEffect(verrouille) {
        // Asks for a fingerprint each time verrouille turns true; only the success callback
        // unlocks.
        if (verrouille) gestes.demanderEmpreinte { vm.deverrouille() }
    }
    // Les captures d'écran bloquées : la fenêtre les refuse.
    gestes.ProtegerEcran(vm.capturesBloquees())

    // Le retour du téléphone : vers l'écran d'où la page s'est ouverte.
    val retour: Ecran? = when (val e = ecran.value) {
        // null disables the BackHandler below, leaving the system back behaviour.
        Ecran.SPLASH, Ecran.ONBOARDING -> null
        in PAGES_DES_REGLAGES -> if (e == Ecran.RECHERCHE_REGLAGES) Ecran.REGLAGES else retourReglages
        Ecran.REGLAGES -> ongletCourant
        Ecran.PARKING_REGLAGES -> retourReglagesParking
        Ecran.PARKING_ENTREE, Ecran.PARKING_SORTIE -> retourParking
        Ecran.DETAIL_DETTE -> retourDette
        Ecran.ARTICLE -> retourArticle
        Ecran.ARTICLES, Ecran.CLIENTS -> retourCatalogue
        Ecran.REAPPRO -> Ecran.STOCK
        Ecran.FICHE_COMPTE -> Ecran.COMPTES
        Ecran.RAPPORTS -> Ecran.ANALYSE
        Ecran.POUR_QUI -> Ecran.ACCES
        // EPARGNE goes back to the current home, not to ongletCourant.
        Ecran.EPARGNE -> accueil
        Ecran.EPARGNE_CHOISIR, Ecran.EPARGNE_FETE -> Ecran.EPARGNE
        Ecran.EPARGNE_CREER -> retourCreer
        Ecran.EPARGNE_FICHE -> retourFiche
        Ecran.EPARGNE_VERSER -> retourVerser
        Ecran.EPARGNE_REPRENDRE, Ecran.EPARGNE_RETARD -> Ecran.EPARGNE_FICHE
        else -> if (e == accueil) null else if (onglets.any { ecranDe(it) == e }) accueil else ongletCourant
    }
    // For the other screens: home gives null, any other tab screen goes to home, and everything
    // else goes to ongletCourant. With tabs VENTES then STOCK, back from STOCK goes to VENTES, and
    // back from VENTES is left to the system.
    BackHandler(enabled = retour != null) { retour?.let(allerA) }

    // Before settings load, modeSombre is null and monde falls back to racine.
    GezeTheme(reglages?.modeSombre, reglages?.monde ?: "racine") {
        // Le poste d'une personne passe avant tout écran tant que sa porte est ouverte.
        val porte = porteDuPoste
        // Once started, precedence goes to an open person post door, then a closed counter, then
        // the current screen. ecran.value is left unchanged, so the same screen comes back when
        // they clear.
        if (demarre && (porte == Equipe.PorteDuPoste.ARRIVEE || porte == Equipe.PorteDuPoste.CHOISIR_SON_CODE)) {
            PosteDUnePersonneNav(vm, gestes, porte)
        } else if (demarre && comptoirActif && comptoirFerme) {
            // Le comptoir fermé passe aussi avant tout écran, jusqu'à la prise de poste.
            ComptoirFermeNav(vm, gestes)
        } else when (ecran.value) {
            Ecran.SPLASH -> EcranSplash()

            Ecran.ONBOARDING -> EcranOnboardingNav(
                vm, gestes, retenu, { retenu = it },
                {
                    // Finishing onboarding goes to the home computed now and makes it the return
                    // tab.
                    ongletCourant = accueil
                    allerA(accueil)
                },
            )

            // Home wraps allerA so that pages opened from it record ACCUEIL as their return; other
            // targets keep whatever return they had.
            Ecran.ACCUEIL -> EcranAccueil(
                vm = vm,
                gestes = gestes,
                gestesEpargne = gestesEpargne,
                onglets = onglets,
                nbDettes = nbDettes,
                surOnglet = surOnglet,
                surNouvelle = surNouvelle,
                surMessage = afficherMessage,
                allerA = { cible ->
                    // Les pages ouvertes depuis l'accueil y reviennent.
                    when (cible) {
                        in PAGES_DES_REGLAGES -> retourReglages = Ecran.ACCUEIL
                        Ecran.PARKING_REGLAGES -> retourReglagesParking = Ecran.ACCUEIL
                        Ecran.ARTICLES, Ecran.CLIENTS -> retourCatalogue = Ecran.ACCUEIL
                        Ecran.DETAIL_DETTE -> retourDette = Ecran.ACCUEIL
                        else -> Unit
                    }
                    allerA(cible)
                },
            )

            // Leaving the entry form goes back to the last tab.
            Ecran.SAISIE -> EcranSaisie(
                vm = vm,
                gestes = gestes,
                surMessage = afficherMessage,
                surRetour = { allerA(ongletCourant) },
            )

            // Debts and credits share one screen, and the detail records which of the two opened
            // it. Credits can be seen with VOIR_CREDITS or in patron mode.
            Ecran.DETTES, Ecran.CREDITS -> EcranDettes(
                dettesEtat, onglets, boutique, surOnglet, surNouvelle,
                { id ->
                    vm.ouvrirDette(id)
                    retourDette = ecran.value
                    allerA(Ecran.DETAIL_DETTE)
                },
                droits.contains(Droit.VOIR_CREDITS) || mode == ModeBoutique.PATRON,
                enGrille, { enGrille = it },
            )

            Ecran.DETAIL_DETTE -> {
                val detail by vm.detail.collectAsState()
                val personnes by vm.personnesVues.collectAsState()
                val d = detail
                // With no detail loaded, the screen leaves through an effect rather than during
                // composition.
                if (d == null) {
                    LaunchedEffect(Unit) { allerA(retourDette) }
                } else {
                    val dette = d.ligne.dette
                    // The reminder text is rebuilt only when the detail or the profile name
                    // changes, so the time it uses is that of the last rebuild; a blank name
                    // passes as null.
                    val relance = remember(d, nomProfil) {
                        Relance.message(
                            dette, d.mouvements, d.ligne.personneNom, null, nomProfil.ifBlank { null },
                            System.currentTimeMillis(),
                        ) { formatMontant(it, d.devise) }
                    }
                    EcranDetailDette(
                        d, personnes, relance,
                        {
                            vm.fermerDette()
                            allerA(retourDette)
                        },
                        { montant, date -> vm.rembourser(dette.id, montant, date)?.let(afficherMessage) },
                        { montant, sens, personneId, motif, echeance, rappels ->
                            vm.modifierDette(dette.id, montant, sens, personneId, motif, echeance, rappels)
                                ?.let(afficherMessage)
                        },
                        { texte -> gestes.relancer(texte) },
                        { venteId -> vm.ouvrirTicket(venteId) },
                        mode == ModeBoutique.PATRON,
                        { vm.gracierDette(dette.id)?.let(afficherMessage) },
                        {
                            val refus = vm.supprimerDette(dette.id)
                            // A refusal stays on the page as a message; only a successful deletion
                            // goes back.
                            if (refus != null) afficherMessage(refus) else allerA(retourDette)
                        },
                        peutVoirLeTicket = { vm.peutVoirLeTicket(it) },
                        retourArriere = gestes.RetourArriere,
                    )
                }
            }

            // Sub-pages open through ouvrirReglage, and leaving returns to the last tab.
            Ecran.REGLAGES -> EcranReglages(
                vm = vm,
                gestes = gestes,
                surMessage = afficherMessage,
                surOuvrir = ouvrirReglage,
                surRetour = { allerA(ongletCourant) },
            )

            Ecran.HISTORIQUE -> {
                val historique by vm.historique.collectAsState()
                val personnes by vm.personnesVues.collectAsState()
                val categories by vm.categoriesVues.collectAsState()
                val accueilEtat by vm.accueil.collectAsState()
                val swipe by vm.swipeAEnseigner.collectAsState()
                // Reprinting a ticket or receipt runs in the composition scope and shares
                // impressionEnCours with the sheets; leaving history always goes to home.
                EcranHistorique(
                    etat = historique,
                    lignesNeuves = lignesNeuves,
                    peutSupprimerOperation = { vm.peutSupprimerLOperation(it, droits) },
                    surSupprimerOperation = { op -> vm.supprimerOperation(op.id)?.let(afficherMessage) },
                    surReimprimerPassage = { p ->
                        scope.launch { imprimerTicketEtAfficher(vm, p, afficherMessage, impressionEnCours) }
                    },
                    surRecuPassage = { p ->
                        scope.launch { imprimerRecuEtAfficher(vm, p, afficherMessage, impressionEnCours) }
                    },
                    apercuPapierPassage = ApercuPapierParkingRef(vm),
                    piedApercu = PiedApercuParkingRef(vm),
                    imprimanteChoisie = imprimanteAdresse != null,
                    impressionEnCours = impressionEnCours.value,
                    suggererSwipe = swipe,
                    surSwipeEnseigne = ConsommerEnseignementSwipeRef(vm),
                    voirLesChiffres = !accueilEtat.masque,
                    personnes = personnes,
                    categories = categories,
                    comptes = accueilEtat.comptes,
                    boutique = boutique,
                    surRequete = vm::rechRequete,
                    surType = { vm.rechType(it) },
                    surPersonne = vm::rechPersonne,
                    surCategorie = vm::rechCategorie,
                    surEngin = vm::rechEngin,
                    surCompte = vm::rechCompte,
                    surReappros = vm::rechReappros,
                    surPreset = vm::rechPreset,
                    surPlage = vm::rechPlage,
                    surReset = vm::rechReset,
                    patron = mode == ModeBoutique.PATRON,
                    surSupprimerPassage = { id ->
                        vm.supprimerPassage(id, afficherMessage) { afficherMessage("Ticket supprimé.") }
                    },
                    surExporter = gestes.partagerRecherche,
                    surExcel = gestes.partagerXlsxRecherche,
                    surReleve = gestes.partagerPdfRecherche,
                    surOperation = { id -> vm.ouvrirFiche(id) },
                    surRetour = { allerA(accueil) },
                )
            }

            Ecran.PROFIL -> {
                val photo by vm.photoProfil.collectAsState()
                val pays by vm.pays.collectAsState()
                val packs by vm.packs.collectAsState()
                // A null uri clears the photo.
                EcranProfil(
                    photo, nomProfil,
                    { uri -> if (uri == null) vm.effacerPhotoProfil() else vm.definirPhotoProfil(uri) },
                    { vm.effacerPhotoProfil() },
                    { vm.definirNomProfil(it) },
                    activite,
                    { vm.choisirActivite(it)?.let { nom -> afficherMessage("Caisse : $nom") } },
                    vm.activitesVisibles(),
                    vm.enEssai(),
                    vm.activitesALEssai(),
                    vm.essaiAuChoix(),
                    devise,
                    { vm.changerDevise(it) },
                    pays,
                    ChoisirPaysRef(vm),
                    packs,
                    { vm.activerPack(it) },
                    { vm.retirerPack(it) },
                    { allerA(retourReglages) },
                )
            }

            // The account sheet's back is fixed to COMPTES.
            Ecran.COMPTES -> EcranComptes(
                vm = vm,
                surOuvrirCompte = { id ->
                    vm.ouvrirFicheCompte(id)
                    allerA(Ecran.FICHE_COMPTE)
                },
                surRetour = { allerA(retourReglages) },
            )

            // Reports open from here, and their back is fixed to ANALYSE.
            Ecran.ANALYSE -> {
                val analyse by vm.analyse.collectAsState()
                EcranAnalyse(
                    analyse, onglets, surOnglet, nbDettes, surNouvelle,
                    { vm.choisirGranulariteAnalyse(it) },
                    { vm.filtrerCompteAnalyse(it) },
                    { du, au -> vm.choisirPlageAnalyse(du, au) },
                    { vm.basculerRevelerComptes() },
                    { allerA(Ecran.RAPPORTS) },
                )
            }

            // A coming-soon page for the RECUS tab that still carries the tab bar.
            Ecran.RECUS -> EcranBientot(
                Onglet.RECUS,
                "Reçus",
                "Vos reçus arrivent bientôt dans Gézé.",
                listOf(
                    "Chaque reçu rangé avec son opération",
                    "Retrouver un reçu en un instant",
                    "Ce que vous notez déjà reste enregistré",
                ),
                nbDettes, onglets, surOnglet, surNouvelle,
                ComposableSingletonsNavigation.iconeRecus,
            )

            // The last argument opens the article and client lists, setting their return to VENTES
            // before going.
            Ecran.VENTES -> EcranVentesNav(
                vm, onglets, surOnglet, surNouvelle, afficherMessage, allerA,
                { cible ->
                    retourCatalogue = Ecran.VENTES
                    allerA(cible)
                },
            )

            // Articles opened from stock return to STOCK; the final lambda leaves to the last tab.
            Ecran.STOCK -> EcranStockNav(
                vm, gestes.scannerCode, afficherMessage, enGrille, { enGrille = it },
                vueStock, { vueStock = it }, rechercheStock, { rechercheStock = it },
                etatStock, onglets, surOnglet, surNouvelle,
                { id ->
                    articleOuvert = id
                    retourArticle = Ecran.STOCK
                    allerA(Ecran.ARTICLE)
                },
                { allerA(Ecran.REAPPRO) },
                { allerA(ongletCourant) },
            )

            Ecran.CAISSE -> {
                val services by vm.servicesCaisse.collectAsState()
                val mouvements by vm.mouvementsCaisse.collectAsState()
                val comptee by vm.caisseComptee.collectAsState()
                val attendue by vm.caisseAttendue.collectAsState()
                val depuis by vm.posteDepuis.collectAsState()
                // A missing start time is passed as 0L. Only the last recorded counter service is
                // passed, or null when there is none.
                EcranCaisse(
                    enPoste, depuis ?: 0L, services.lastOrNull(), mouvements, comptee, attendue,
                    vm.peutEcrireDansLaCaisse(),
                    devise, nbDettes, onglets, surOnglet, surNouvelle,
                    { vm.ouvrirLaCaisse(it) },
                    vm.fondCorrigible(),
                    { vm.corrigerFondOuverture(it) },
                    { vm.annulerOuvertureCaisse() },
                    { vm.poserComptage(it) },
                    {
                        // La main passée, le comptoir se ferme : le suivant le prend avec son code.
                        vm.demanderPassation()
                        // Once fermerComptoir holds while comptoirActif is true, the
                        // closed-counter branch above takes over every screen.
                        vm.fermerComptoir()
                    },
                    { vm.cloturerLaCaisse() },
                )
            }

            Ecran.VENTE_NOUVELLE -> {
                val draftVente by vm.draftVente.collectAsState()
                val feuille by vm.vente.collectAsState()
                val garder by vm.garderArticle.collectAsState()
                // L'enregistrement en cours de la vente (le panier rempli, lui, est venteEnCours).
                val enCours by vm._venteEnCours.collectAsState()
                val reprise by vm.venteReprise.collectAsState()
                val retire by vm.ligneRetiree.collectAsState()
                val sonVente by vm.sonVente.collectAsState()
                // A new article without a price is added at 0, and a new client without a phone
                // gets an empty string. A valid sale leads to VENTES; a refusal shows a message
                // only when motifRefusVente returns one.
                EcranVente(
                    draft = draftVente,
                    etat = feuille,
                    garderArticle = garder,
                    peutGererArticle = droits.contains(Droit.GERER_ARTICLE),
                    peutGererClient = droits.contains(Droit.GERER_CLIENT),
                    peutRemise = droits.contains(Droit.REMISE),
                    peutCredit = droits.contains(Droit.CREDIT),
                    refusLicence = vm.refusVenteLicence(),
                    enCours = enCours,
                    retourTactile = sonVente,
                    reprise = reprise,
                    surRepriseVue = OublierLaReprise(vm),
                    retire = retire,
                    surAnnulerRetrait = AnnulerRetrait(vm),
                    surRetraitOublie = OublierLeRetrait(vm),
                    surRecherche = VenteRecherche(vm),
                    surAjouterSuggestion = VenteAjouter(vm),
                    surAjouterNouveau = { designation, prix, detail, code ->
                        VenteAjouterNouveau(vm)(designation, prix ?: 0L, detail, code)
                    },
                    surScanner = gestes.scannerCode,
                    chercherParCode = ArticleParCode(vm),
                    surPlus = VentePlus(vm),
                    surMoins = VenteMoins(vm),
                    surQuantite = VenteQuantiteRef(vm),
                    surPrix = VentePrixRef(vm),
                    surRemise = VenteRemiseRef(vm),
                    surRemisePourcent = VenteRemisePourcentRef(vm),
                    surRayon = MajRayonVenteRef(vm),
                    surVider = {
                        vm.abandonnerVente()
                        allerA(ongletCourant)
                    },
                    surClient = VenteClientRef(vm),
                    surCreerClient = { nom, tel -> VenteCreerClientRef(vm)(nom, tel ?: "") },
                    surChoisirContact = { remplir -> gestes.lancerChoixContact { nom, numero -> remplir(nom, numero) } },
                    surModeEncaisser = VenteModeEncaisserRef(vm),
                    surEncaisse = VenteEncaisseRef(vm),
                    surEcheance = VenteEcheanceRef(vm),
                    surRappelVeille = VenteRappelVeilleRef(vm),
                    surValider = {
                        vm.validerVente(
                            { _, _ -> allerA(Ecran.VENTES) },
                            { refus -> vm.motifRefusVente(refus)?.let(afficherMessage) },
                        )
                    },
                    surRetour = { allerA(ongletCourant) },
                )
            }

            Ecran.PARKING, Ecran.PARKING_ENTREE, Ecran.PARKING_SORTIE, Ecran.DEDANS, Ecran.PARKING_REGLAGES -> {
                val nomParking by vm.nomParking.collectAsState()
                val typesEngin by vm.typesEnginVus.collectAsState()
                val passages by vm.passagesVus.collectAsState()
                val ticketParking by vm.ticketParking.collectAsState()
                val entreeEnCours by vm.entreeParkingEnCours.collectAsState()
                val version by vm.versionReglagesParking.collectAsState()
                // One module serves all five parking screens by reading ecran.value. Its return
                // variables are passed in and updated through callbacks, and the engine types list
                // is passed twice.
                EcransParking(
                    ecran.value, vm, nomParking, typesEngin, typesEngin, passages, ticketParking,
                    entreeEnCours, version, enPoste, nbDettes, onglets, droits,
                    sortieFaite, sortiePreselection,
                    { sortieFaite = it }, { sortiePreselection = it },
                    surOnglet, surNouvelle, afficherMessage, gestes.envoyerSms,
                    scope, imprimanteAdresse, impressionEnCours.value, { impressionEnCours.value = it },
                    retourParking, { retourParking = it }, retourReglagesParking, allerA,
                    gestes.scannerCode, lignesNeuves,
                )
            }

            Ecran.JOURNAL -> EcranJournal(
                vm = vm,
                surRetour = { allerA(retourReglages) },
            )

            Ecran.GEZE_WEB -> {
                val suivi by vm.suivi.collectAsState()
                val sessions by vm.getSessionsWeb().collectAsState()
                val comptesGoogle by vm.getComptesGoogle().collectAsState()
                // A null Google token is dropped, so surJeton runs only with a token.
                EcranGezeWeb(
                    suivi, sessions, comptesGoogle, gestes.scannerCode,
                    LierNavigateurRef(vm),
                    ChargerSessionsWeb(vm),
                    FermerSessionWeb(vm),
                    ChargerComptesGoogle(vm),
                    { clientId, surJeton -> gestes.identiteGoogle(clientId) { jeton -> jeton?.let(surJeton) } },
                    RattacherGoogle(vm),
                    RetirerCompteGoogle(vm),
                    { allerA(retourReglages) },
                )
            }

            Ecran.SAUVEGARDE -> {
                val sauvegardeAuto by vm.sauvegardeAuto.collectAsState()
                val suivi by vm.suivi.collectAsState()
                // The refresh action is the effect's body, run once each time this screen is
                // composed.
                LaunchedEffect(Unit, RafraichirSauvegardeAutoAction(vm))
                EcranSauvegarde(
                    vm.telephoneDuPatron(), sauvegardeAuto, suivi.apparie,
                    gestes.partagerSauvegarde, gestes.enregistrerSauvegarde, gestes.restaurer,
                    { vm.definirRythmeSauvegarde(it) },
                    gestes.choisirDossierSauvegarde,
                    { vm.sauvegarderDansLeDossier() },
                    { allerA(retourReglages) },
                )
            }

            Ecran.SAUVEGARDE_EN_LIGNE -> {
                // The same pattern, refreshing the online follow-up before the page shows.
                LaunchedEffect(Unit, RafraichirSuiviAction(vm))
                EcranSauvegardeEnLigneNav(vm, gestes) { allerA(retourReglages) }
            }

            Ecran.TICKET -> {
                val nomBoutique by vm.nomBoutique.collectAsState()
                val lieu by vm.lieu.collectAsState()
                val sousTitre by vm.sousTitreTicket.collectAsState()
                val pied by vm.piedTicket.collectAsState()
                val logo by vm.logoBoutique.collectAsState()
                val logoImprime by vm.logoImprime.collectAsState()
                val tailleLogo by vm.tailleLogo.collectAsState()
                EcranTicket(
                    nomBoutique, lieu, sousTitre, pied, logo,
                    ChoisirLogo(vm),
                    MajNomBoutique(vm), MajLieu(vm),
                    MajSousTitreTicket(vm), MajPiedTicket(vm),
                    EffacerLogo(vm), { allerA(retourReglages) },
                    logoImprime, MajLogoImprime(vm),
                    tailleLogo, MajTailleLogo(vm),
                )
            }

            Ecran.IMPRIMANTE -> {
                val nom by vm.imprimanteNom.collectAsState()
                val largeur by vm.largeurPapier.collectAsState()
                // The test print starts in the composition scope and receives it as its
                // CoroutineScope.
                EcranImprimante(
                    gestes.bluetoothAutorise, gestes.imprimantesVues, imprimanteAdresse, nom, largeur,
                    gestes.demanderBluetooth,
                    { vm.choisirImprimante(it) },
                    { vm.oublierImprimante() },
                    { scope.launch { ImprimerTestBande(vm, afficherMessage)(this) } },
                    { vm.majLargeurPapier(it) },
                    { allerA(retourReglages) },
                    gestes.relireImprimantes,
                    gestes.ouvrirReglagesBluetooth,
                )
            }

            Ecran.SIGNAL_VENTE -> {
                val son by vm.sonVente.collectAsState()
                val vibration by vm.vibrationVente.collectAsState()
                EcranSignalVente(
                    son, vibration, { vm.majSonVente(it) }, { vm.majVibrationVente(it) },
                    { allerA(retourReglages) },
                )
            }

            Ecran.VERROUILLAGE -> {
                val verrouActif by vm.verrouActif.collectAsState()
                val verrouMontants by vm.verrouMontants.collectAsState()
                // Turning the lock on passes the monotonic clock along with the choice.
                EcranVerrouillage(
                    verrouActif, vm.verrouTelephoneDisponible(),
                    reglages?.montantsMasques == true, verrouMontants, vm.capturesBloquees(),
                    { vm.activerVerrou(it, gestes.horlogeMonotone()) },
                    { vm.definirMasquerALOuverture(it) },
                    { vm.definirVerrouMontants(it) },
                    { allerA(retourReglages) },
                )
            }

            Ecran.LECTURE_SMS -> {
                val lectureSms by vm.lectureSms.collectAsState()
                LaunchedEffect(Unit, RafraichirLectureSmsAction(vm))
                // Only switching on goes through gestes; switching off writes straight to the
                // model.
                EcranLectureSms(
                    lectureSms,
                    { actif -> if (actif) gestes.activerLectureSms() else vm.activerLectureSms(false) },
                    { actif -> if (actif) gestes.activerPrevenirSms() else vm.activerPrevenirSms(false) },
                    { allerA(retourReglages) },
                )
            }

            Ecran.ALERTES -> {
                val bilans by vm.bilansActifs.collectAsState()
                EcranAlertes(
                    bilans, vm.chiffresDansLaNotification(),
                    { rythme, actif ->
                        if (actif) gestes.demanderNotifications()
                        // Notifications are requested first, and only when a rhythm is turned on.
                        vm.activerBilan(rythme, actif)
                    },
                    { allerA(retourReglages) },
                )
            }

            Ecran.RECHERCHE_REGLAGES -> {
                // The targets are rebuilt only when the shop flag changes, so licence and SMS
                // availability are read at that time. A key with no matching target opens
                // REGLAGES.
                val cibles = remember(boutique) {
                    IndexReglages.cibles(boutique, vm.licenceDisponible(), vm.lectureSmsDisponible())
                }
                EcranRechercheReglages(
                    cibles.map { it.reglage },
                    { cle -> ouvrirReglage(cibles.firstOrNull { it.reglage.cle == cle }?.ecran ?: Ecran.REGLAGES) },
                    { allerA(Ecran.REGLAGES) },
                )
            }

            Ecran.LICENCE -> EcranLicenceNav(vm, gestes, afficherMessage, { allerA(retourReglages) })

            Ecran.REAPPRO -> {
                val articles by vm.catalogueEntier.collectAsState()
                val accueilEtat by vm.accueil.collectAsState()
                EcranReappro(
                    articles, devise, accueilEtat.compteNom, gestes.scannerCode,
                    { lignes, remise ->
                        val refus = vm.reapprovisionner(lignes, remise)
                        // On success, back to STOCK; a refusal is shown through its toString.
                        if (refus == null) allerA(Ecran.STOCK) else afficherMessage(refus.toString())
                    },
                    { allerA(Ecran.STOCK) },
                )
            }

            Ecran.SUGGESTIONS_SMS -> {
                val lectureSms by vm.lectureSms.collectAsState()
                // A scan runs once each time this page opens.
                LaunchedEffect(Unit) { vm.scannerSms() }
                EcranSuggestionsSms(
                    lectureSms, devise,
                    { gestes.activerLectureSms() },
                    { vm.rangerSuggestionSms(it) },
                    { vm.ignorerSuggestionSms(it) },
                    { vm.actualiserSms(afficherMessage) },
                    { allerA(ongletCourant) },
                )
            }

            // Articles opened here return to ARTICLES; leaving goes to whichever screen set
            // retourCatalogue.
            Ecran.ARTICLES -> EcranArticlesNav(
                vm, gestes.scannerCode, afficherMessage, enGrille, { enGrille = it },
                etatArticles, rayonsReplies, { rayonsReplies = it },
                { id ->
                    articleOuvert = id
                    retourArticle = Ecran.ARTICLES
                    allerA(Ecran.ARTICLE)
                },
                { allerA(Ecran.STOCK) },
                { allerA(retourCatalogue) },
            )

            Ecran.CLIENTS -> EcranClients(
                vm = vm,
                gestes = gestes,
                surMessage = afficherMessage,
                surRetour = { allerA(retourCatalogue) },
            )

            Ecran.NOTIFICATIONS -> {
                val alertes by vm.alertesStock.collectAsState()
                val credits by vm.creditsASurveiller.collectAsState()
                val vues by vm.alertesVues.collectAsState()
                // Articles and debts opened from the notifications return to NOTIFICATIONS.
                EcranNotifications(
                    alertes, credits, devise,
                    { id ->
                        articleOuvert = id
                        retourArticle = Ecran.NOTIFICATIONS
                        allerA(Ecran.ARTICLE)
                    },
                    { id ->
                        vm.ouvrirDette(id)
                        retourDette = Ecran.NOTIFICATIONS
                        allerA(Ecran.DETAIL_DETTE)
                    },
                    vues,
                    MarquerAlerteVueRef(vm),
                    NettoyerAlertesVuesRef(vm),
                    MarquerToutesAlertesVuesRef(vm),
                    { allerA(ongletCourant) },
                )
            }

            // articleOuvert may be null when no article was chosen; PageArticleNav receives it as
            // it is.
            Ecran.ARTICLE -> PageArticleNav(
                vm, articleOuvert, gestes.scannerCode, afficherMessage,
                { allerA(retourArticle) },
            )

            Ecran.ACCES -> EcranAcces(
                vm = vm,
                gestes = gestes,
                surPourQui = { allerA(Ecran.POUR_QUI) },
                surRetour = { allerA(retourReglages) },
            )

            Ecran.RAPPORTS -> {
                val rapports by vm.rapports.collectAsState()
                EcranRapports(
                    rapports,
                    { vm.choisirTypeRapport(it) },
                    { vm.choisirCroisementRapport(it) },
                    { vm.choisirCompteRapport(it) },
                    { vm.choisirGranulariteRapport(it) },
                    { du, au -> vm.choisirPlageRapport(du, au) },
                    { vm.toutLHistoriqueRapport() },
                    gestes.partagerRapport,
                    gestes.partagerRapportExcel,
                    gestes.partagerRapportPdf,
                    { allerA(Ecran.ANALYSE) },
                )
            }

            Ecran.FICHE_COMPTE -> {
                val fiche by vm.ficheCompte.collectAsState()
                val accueilEtat by vm.accueil.collectAsState()
                val f = fiche
                if (f == null) {
                    // With no account sheet loaded, the remembered action built on ecran runs once
                    // from an effect.
                    val afficherComptes = remember { AfficherComptesAction(ecran) }
                    LaunchedEffect(Unit) { afficherComptes() }
                } else {
                    EcranCompte(
                        f, devise, accueilEtat.comptes, accueilEtat.soldesComptesMasques,
                        {
                            vm.fermerFicheCompte()
                            allerA(Ecran.COMPTES)
                        },
                        {
                            // Filters the history by this account before showing it.
                            vm.rechCompte(f.id)
                            allerA(Ecran.HISTORIQUE)
                        },
                        gestes.exporterCsv,
                        gestes.exporterXlsx,
                        { gestes.partagerPdfCompte(f.id) },
                        { nom, solde, cout -> vm.modifierCompte(f.id, nom, solde, cout) },
                        {
                            vm.archiverCompte(f.id)
                            allerA(Ecran.COMPTES)
                        },
                        { depuis, vers, montant, date -> vm.transferer(depuis, vers, montant, date) },
                        { id -> vm.ouvrirFiche(id) },
                    )
                }
            }

            Ecran.CALCULATRICE -> EcranCalculatrice({ vm.cliquerUneTouche() }, { allerA(ongletCourant) })

            // A person's history is filtered by their id, and a debt opened here returns to
            // PERSONNES.
            Ecran.PERSONNES -> EcranPersonnesNav(
                vm, devise, enGrille, { enGrille = it }, personneOuverte, { personneOuverte = it },
                { id ->
                    vm.rechPersonne(id)
                    allerA(Ecran.HISTORIQUE)
                },
                { id ->
                    vm.ouvrirDette(id)
                    retourDette = Ecran.PERSONNES
                    allerA(Ecran.DETAIL_DETTE)
                },
                { allerA(retourReglages) },
                gestes.appeler, gestes.envoyerWhatsApp, gestes.lancerChoixContact, gestes.RetourArriere,
            )

            Ecran.CATEGORIES -> EcranCategoriesNav(
                vm, devise, enGrille, { enGrille = it }, categorieOuverte, { categorieOuverte = it },
                { id ->
                    vm.rechCategorie(id)
                    allerA(Ecran.HISTORIQUE)
                },
                { allerA(retourReglages) },
                gestes.RetourArriere,
            )

            // One module serves all eight savings screens and uses gestesEpargne for moves and
            // returns.
            Ecran.EPARGNE, Ecran.EPARGNE_CREER, Ecran.EPARGNE_CHOISIR, Ecran.EPARGNE_FICHE,
            Ecran.EPARGNE_VERSER, Ecran.EPARGNE_FETE, Ecran.EPARGNE_REPRENDRE, Ecran.EPARGNE_RETARD ->
                EcransEpargne(
                    ecran.value, vm, gestesEpargne, afficherMessage,
                    gestes.lancerChoixContact, gestes.envoyerWhatsApp,
                )

            Ecran.POUR_QUI -> PourQuiNav(vm) { allerA(Ecran.ACCES) }
        }

        // Les feuilles ouvertes par-dessus l'écran : l'opération, le ticket et son retour.
        FeuillesOuvertes(vm, gestes, scope, afficherMessage, impressionEnCours, droits, devise, allerA) { id ->
            vm.ouvrirDette(id)
            // The debt's return is set to the screen under the sheet before FeuillesOuvertes moves
            // to DETAIL_DETTE.
            retourDette = ecran.value
        }
    }
}

/** Les feuilles que le modèle ouvre par-dessus l'écran courant. */
@Composable
private fun FeuillesOuvertes(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    scope: CoroutineScope,
    afficherMessage: (String) -> Unit,
    impressionEnCours: MutableState<Boolean>,
    droits: Set<Droit>,
    devise: Devise,
    allerA: (Ecran) -> Unit,
    surDette: (String) -> Unit,
) {
    // Nothing is drawn while no operation sheet is open; each action closes the sheet before
    // acting.
    val fiche by vm.ficheOp.collectAsState()
    fiche?.let { f ->
        FicheOperation(
            f,
            {
                vm.fermerFiche()
                // Editing starts once the sheet is closed, and SAISIE then shows the form with
                // that operation.
                vm.commencerEdition(f.op, f.personneNom)
                allerA(Ecran.SAISIE)
            },
            {
                vm.fermerFiche()
                vm.supprimerOperation(f.op.id)?.let(afficherMessage)
            },
            { id ->
                vm.fermerFiche()
                // surDette opens the debt and records the return before the move.
                surDette(id)
                allerA(Ecran.DETAIL_DETTE)
            },
            { venteId ->
                vm.fermerFiche()
                vm.ouvrirTicket(venteId)
            },
            vm.peutEcrireDansLaCaisse(),
            vm.peutSupprimerLOperation(f.op, droits),
            { vm.fermerFiche() },
        )
    }

    val apercu by vm.apercuTicket.collectAsState()
    val choix by vm.choixRecu.collectAsState()
    val couleur by vm.couleurRecu.collectAsState()
    val envoi by vm.envoiWhatsApp.collectAsState()
    val logo by vm.apercuLogoTicket.collectAsState()
    val imprimanteAdresse by vm.imprimanteAdresse.collectAsState()
    // When no design is chosen, printing through the phone and the WhatsApp receipt both use
    // TICKET_58. surWhatsAppRecu stays null when gestes offers no such sender.
    apercu?.let { a ->
        FeuilleTicket(
            apercu = a,
            choix = choix,
            surChoix = vm::choisirRecu,
            apercuDesign = { vm.apercuDesign(it) },
            couleur = couleur,
            surCouleur = vm::choisirCouleurRecu,
            surPartager = gestes.partagerTicket,
            surWhatsApp = gestes.envoyerWhatsApp,
            surSms = gestes.envoyerSms,
            surAnnuler = { vm.annulerVente(a.venteId) },
            peutAnnuler = droits.contains(Droit.ANNULER),
            surRendre = { vm.ouvrirRetour(a.venteId) },
            imprimanteChoisie = imprimanteAdresse != null,
            impressionEnCours = impressionEnCours.value,
            surImprimer = { scope.launch { imprimerTicket(vm, afficherMessage, impressionEnCours) } },
            surImprimerAilleurs = {
                vm.recuDuTicket(choix.design ?: RecuPdf.FormatRecu.TICKET_58)?.let { page ->
                    gestes.imprimerParLeTelephone(page, vm.nomImpressionRecu())
                }
            },
            surRecu = gestes.partagerRecu,
            surWhatsAppRecu = gestes.envoyerRecuWhatsApp?.let { envoyer ->
                { numero: String, image: Boolean -> envoyer(numero, choix.design ?: RecuPdf.FormatRecu.TICKET_58, image) }
            },
            envoiWhatsApp = envoi,
            surRetenirEnvoiWhatsApp = vm::retenirEnvoiWhatsApp,
            apercuLogo = logo,
            cleApercu = a.venteId,
            surFermer = vm::fermerTicket,
        )
    }

    val retour by vm.retourAPreparer.collectAsState()
    val enPoste by vm.enPoste.collectAsState()
    val nomProfil by vm.nomProfil.collectAsState()
    // The seller name is the person on post, or the profile name when nobody is.
    retour?.let { r ->
        FeuilleRendre(
            r, devise, enPoste?.nom ?: nomProfil,
            { quantites, avecStock -> vm.rendreArticles(r.venteId, quantites, avecStock) },
            { vm.revoirTicket(r.venteId) },
            vm::fermerRetour,
        )
    }
}
