/*
 * Draws one parking screen, chosen by ecran: the dashboard, entry, exit, vehicles-inside or
 * settings screen. It connects that screen's callbacks to GezeViewModel and to the state the
 * caller holds and passes in. It also keeps a sales window and an optional free date range in
 * saveable state, and turns them into the PlageDates used for the dashboard totals. Before the
 * dashboard or the inside list opens another screen, it stores the screen to come back to through
 * surRetourParking. Print actions run as coroutines in porteeImpression, through the small private
 * helpers at the end of the file.
 */
package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.RefusEntree
import tg.milawe.geze.domain.RefusPlace
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.ui.FenetreVentes
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.Periode
import tg.milawe.geze.ui.TicketParkingRendu
import tg.milawe.geze.ui.debut
import tg.milawe.geze.ui.fin
import tg.milawe.geze.ui.granulariteDe
import tg.milawe.geze.ui.ecrans.EcranDedans
import tg.milawe.geze.ui.ecrans.EcranEntreeParking
import tg.milawe.geze.ui.ecrans.EcranParking
import tg.milawe.geze.ui.ecrans.EcranReglagesParking
import tg.milawe.geze.ui.ecrans.EcranSortieParking

/**
 * Le module **Parking**, tout entier. Le seul écran qui appelle ses boutons
 * `vm.…` est celui-ci ; les écrans le reçoivent en paramètres.
 */
@Composable
fun EcransParking(
    ecran: Ecran,
    vm: GezeViewModel,
    nomParking: String,
    typesEngin: List<TypeEngin>,
    typesEnginVus: List<TypeEngin>,
    passages: List<Passage>,
    ticketParking: TicketParkingRendu?,
    entreeParkingEnCours: Boolean,
    versionReglagesParking: Int,
    enPoste: Operateur?,
    nbDettes: Int,
    onglets: List<Onglet>,
    droits: Set<Droit>,
    sortieFaite: ResultatSortie.Prete?,
    sortiePreselection: String?,
    surSortieFaite: (ResultatSortie.Prete?) -> Unit,
    surSortiePreselection: (String?) -> Unit,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surMessage: (String) -> Unit,
    envoyerSms: (String, String) -> Unit,
    porteeImpression: CoroutineScope,
    imprimanteAdresse: String?,
    impressionEnCours: Boolean,
    surImpressionEnCours: (Boolean) -> Unit,
    retourParking: Ecran,
    surRetourParking: (Ecran) -> Unit,
    retourReglagesParking: Ecran,
    allerA: (Ecran) -> Unit,
    scannerCode: (((String) -> Unit) -> Unit)? = null,
    lignesNeuves: Set<String> = emptySet(),
) {
    // La fenêtre de ventes active, et la période libre du sélecteur codée
    // "du|au" (null = pas de période libre).
    var fenetre by rememberSaveable { mutableStateOf(FenetreVentes.JOUR) }
    // Holds a string of the form "du|au", where either side may be empty; a side that is null when
    // set is written as an empty string, so a range with only a start is stored as "X|".
    var plageTexte by rememberSaveable { mutableStateOf<String?>(null) }

    // La période libre fait foi si elle est posée ; sinon, la fenêtre.
    val aujourdhui = aujourdHui()
    // For "X|", split with limit 2 gives ("X", ""), so the start is parsed and the end becomes
    // null; with "|", both sides become null. The limit keeps any later "|" inside the second
    // part.
    val plage = plageTexte?.let { enTexte ->
        val (du, au) = enTexte.split("|", limit = 2)
        // An empty side is passed as null rather than parsed, because LocalDate.parse does not
        // accept an empty string.
        PlageDates.de(
            du.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) },
            au.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) },
        )
    } ?: when (fenetre) {
        // TOUT maps straight to PlageDates.TOUT and never builds a Periode.
        FenetreVentes.TOUT -> PlageDates.TOUT
        else -> {
            // Every other window becomes the period of the matching granularity that contains
            // today.
            val periode = Periode(granulariteDe(fenetre), aujourdhui)
            // The period's end is moved back one day before the range is built, so the day
            // returned by fin() is not part of the range.
            PlageDates(periode.debut(), periode.fin().moinsJours(1))
        }
    }

    // Each branch reads the exit result, the preselection and the return screen as parameters and
    // changes them only through the matching sur… callbacks, so the caller keeps them across
    // screens.
    when (ecran) {
        Ecran.PARKING -> {
            // The same check, with reservePatron = true, is also passed to the Dedans screen as
            // its deletion right.
            val peutSupprimer = Equipe.peutRester(droits, reservePatron = true)
            // The totals are recomputed only when the passages, the engine types, the settings
            // version or the date range change; any other recomposition reuses the cached bilan.
            val bilan = remember(passages, typesEngin, versionReglagesParking, plage) { vm.bilanParking(plage) }
            // When the tab list has no ACCUEIL, the dashboard receives null instead of a home
            // action.
            val surAccueil: (() -> Unit)? = if (Onglet.ACCUEIL in onglets) {
                { allerA(Ecran.ACCUEIL) }
            } else {
                null
            }
            // The arguments are positional, so their order must match EcranParking's parameter
            // list; swapping two lambdas of the same type would still compile.
            EcranParking(
                peutSupprimer,
                {
                    // The first callback receives the text of a refusal, and the second reports a
                    // successful deletion.
                    vm.supprimerPassage(it, { msg -> surMessage(msg) }, { surMessage("Ticket supprimé.") })
                },
                nomParking, bilan, typesEngin, vm.deviseCourante(),
                remember(versionReglagesParking) { vm.regleJour() },
                enPoste, nbDettes, onglets, surOnglet, surNouvelle,
                {
                    // The dashboard is saved as the return screen, and any ticket still open is
                    // closed before the entry screen opens.
                    surRetourParking(Ecran.PARKING)
                    vm.fermerTicketParking()
                    allerA(Ecran.PARKING_ENTREE)
                },
                {
                    // The earlier exit result and the preselection are cleared, so the exit screen
                    // opens with nothing chosen.
                    surRetourParking(Ecran.PARKING)
                    surSortieFaite(null)
                    surSortiePreselection(null)
                    allerA(Ecran.PARKING_SORTIE)
                },
                { allerA(Ecran.DEDANS) },
                { p -> porteeImpression.launch { imprimerApercuParking(surImpressionEnCours, vm, p, surMessage) } },
                { p -> porteeImpression.launch { imprimerPiedParking(surImpressionEnCours, vm, p, surMessage) } },
                vm::apercuPapierParking,
                vm::piedApercuParking,
                imprimanteAdresse != null, impressionEnCours,
                fenetre, plage.takeIf { plageTexte != null },
                {
                    // Choosing a window must clear the free range, because a set free range always
                    // wins over the window. The next lambda stores a picked range with empty sides
                    // for null dates.
                    plageTexte = null
                    fenetre = it
                },
                { du, au -> plageTexte = "${du ?: ""}|${au ?: ""}" },
                lignesNeuves, surAccueil,
            )
        }

        Ecran.PARKING_ENTREE -> {
            // The entry refusal is recomputed each time the passages change, since each new entry
            // can change it.
            val refusV2 = remember(passages) { vm.refusEntreeLicence() }
            EcranEntreeParking(
                typesEngin, vm.deviseCourante(), remember(versionReglagesParking) { vm.couleurDemandee() },
                remember(versionReglagesParking) { vm.encaisserALEntree() },
                remember(versionReglagesParking) { vm.smsPropose() },
                ticketParking, passages, entreeParkingEnCours, refusV2,
                vm::apercuPapierParking, vm::piedApercuParking,
                imprimanteAdresse != null, impressionEnCours,
                { brouillon ->
                    vm.entreeParking(brouillon, { refus ->
                        surMessage(
                            when (refus) {
                                // Each RefusEntree case maps to one message; because the when is
                                // used as a value, a new case must be added here or the code will
                                // not compile.
                                RefusEntree.PLAQUE_VIDE -> "La plaque est obligatoire — ou tapez SANS."
                                RefusEntree.ENGIN_INCONNU -> "Choisissez l'engin."
                                RefusEntree.SANS_CAISSE -> "Aucune caisse pour recevoir l'argent : ouvrez Mes comptes."
                                // Looks up the passage already inside with the same plate and
                                // engine type, so the message can name its ticket number; if none
                                // is found, it falls back to a generic text.
                                RefusEntree.DEJA_DEDANS -> Parkings.dejaDedans(passages, brouillon.plaque, brouillon.typeEnginId)
                                    ?.let { "${it.plaque} est déjà dedans — ticket ${Ventes.numeroTexte(it.numero, it.prefixe)}. Faites-le sortir d'abord." }
                                    ?: "Cet engin est déjà dedans."

                                // The trial and licence refusals block only new entries; the
                                // messages state that exits remain possible.
                                RefusEntree.ESSAI_TERMINE -> "Vos 50 entrées d'essai sont faites. Les sorties restent possibles."
                                RefusEntree.NON_COUVERT -> "Licence Parking expirée : plus d'entrée. Les sorties restent possibles."
                                // Place refusals reuse the view model's wording, called with true.
                                RefusEntree.PLACE_ARRETEE -> vm.motifPlace(RefusPlace.ARRETEE, true)
                                RefusEntree.PLACE_RETIREE -> vm.motifPlace(RefusPlace.RETIREE, true)
                            },
                        )
                    }) { }
                },
                { brut ->
                    val numero = vm.numeroInternational(brut)
                    // The SMS needs the passage of the ticket on screen; if there is no ticket,
                    // the action does nothing and shows no message.
                    val passage = ticketParking?.passage
                    if (passage != null) {
                        if (numero == null) {
                            // numeroInternational returned null, so the number typed cannot be
                            // read; no SMS is sent.
                            surMessage("Ce numéro ne se lit pas : 8 chiffres, ou avec l'indicatif.")
                        } else {
                            envoyerSms(numero, vm.smsTicketParking(passage))
                        }
                    }
                },
                { porteeImpression.launch { imprimerTicketCourant(surImpressionEnCours, vm, surMessage) } },
                { vm.fermerTicketParking() },
                {
                    // The ticket is closed before going back to the screen saved in retourParking,
                    // which is the dashboard when entry was opened from there.
                    vm.fermerTicketParking()
                    allerA(retourParking)
                },
            )
        }

        Ecran.PARKING_SORTIE -> {
            // The list of vehicles inside is derived from the passages and recomputed only when
            // they change.
            EcranSortieParking(
                remember(passages) { Parkings.dedans(passages) },
                typesEnginVus,
                vm.deviseCourante(),
                remember(versionReglagesParking) { vm.regleJour() },
                { id -> vm.apercuSortie(id) },
                sortiePreselection,
                { surSortiePreselection(it) },
                droits.contains(Droit.REMISE),
                sortieFaite,
                { id, avecPourboire ->
                    vm.sortieParking(
                        id, avecPourboire,
                        { surMessage("Cet engin est déjà sorti.") },
                        { fait -> surSortieFaite(fait) },
                    )
                },
                {
                    // Printing needs a finished exit; until one exists, this action does nothing.
                    if (sortieFaite != null) porteeImpression.launch {
                        imprimerTicketSortie(
                            surImpressionEnCours,
                            vm,
                            sortieFaite,
                            surMessage
                        )
                    }
                },
                scannerCode,
                vm::apercuPapierParking,
                vm::piedApercuParking,
                { p -> porteeImpression.launch { imprimerPassageSortie(surImpressionEnCours, vm, p, surMessage) } },
                imprimanteAdresse != null,
                impressionEnCours,
                lignesNeuves,
                {
                    // Starting a new exit clears both the result and the preselection, and stays
                    // on this screen.
                    surSortieFaite(null)
                    surSortiePreselection(null)
                },
                {
                    // Venu du parking avec une présélection et sans sortie
                    // faite : on ne vide que la présélection. Sinon on vide
                    // tout et l'on revient à l'écran d'origine.
                    if (sortiePreselection != null && sortieFaite == null && retourParking == Ecran.PARKING) {
                        surSortiePreselection(null)
                    } else {
                        surSortieFaite(null)
                        surSortiePreselection(null)
                        allerA(retourParking)
                    }
                },
            )
        }

        Ecran.DEDANS -> EcranDedans(
            passages, typesEnginVus, vm.deviseCourante(),
            remember(versionReglagesParking) { vm.regleJour() },
            Equipe.peutRester(droits, reservePatron = true),
            nbDettes, onglets, surOnglet, surNouvelle,
            { id, avecPourboire ->
                vm.sortieParking(
                    id, avecPourboire,
                    { surMessage("Cet engin est déjà sorti.") },
                    {
                        // The order matters: the return screen, the cleared preselection and the
                        // exit result are all set before navigating, so the exit screen opens
                        // already showing this receipt, and leaving it goes back to the inside
                        // list.
                        surRetourParking(Ecran.DEDANS)
                        surSortiePreselection(null)
                        surSortieFaite(it)
                        allerA(Ecran.PARKING_SORTIE)
                    },
                )
            },
            {
                vm.supprimerPassage(it, { msg -> surMessage(msg) }, { surMessage("Ticket supprimé.") })
            },
            { id -> vm.apercuSortie(id) },
            droits.contains(Droit.REMISE),
            vm::apercuPapierParking,
            vm::piedApercuParking,
            { p -> porteeImpression.launch { imprimerPassageDedans(surImpressionEnCours, vm, p, surMessage) } },
            imprimanteAdresse != null,
            impressionEnCours,
            lignesNeuves,
            scannerCode,
        )

        Ecran.PARKING_REGLAGES -> {
            // The parking name is collected from the view model's state flow, so the field follows
            // later updates. The settings lambda receives (couleur, regle, encaisser, sms) and
            // passes them to ecrireReglagesParking in the order (encaisser, regle, couleur, sms).
            EcranReglagesParking(
                vm.nomParkingRegle.collectAsState().value,
                { vm.majNomParking(it) },
                typesEngin, vm.deviseCourante(),
                remember(versionReglagesParking) { vm.encaisserALEntree() },
                remember(versionReglagesParking) { vm.regleJour() },
                remember(versionReglagesParking) { vm.couleurDemandee() },
                remember(versionReglagesParking) { vm.smsPropose() },
                { vm.ecrireTypeEngin(it) },
                { vm.supprimerTypeEngin(it) },
                { couleur, regle, encaisser, sms -> vm.ecrireReglagesParking(encaisser, regle, couleur, sms) },
                { allerA(retourReglagesParking) },
            )
        }

        // Les autres modules n'ont pas d'écran dans ce pupitre.
        else -> Unit
    }
}

// Impressions du parking, lancées dans `porteeImpression`.
// Le ticket d'entrée du passage choisi sur le tableau de bord.
private suspend fun imprimerApercuParking(
    surEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    p: Passage,
    surMessage: (String) -> Unit
) {
    // Forwards all four arguments unchanged, so the printing flag and messages go to the same
    // callbacks as the other prints.
    imprimerTicketEntree(surEnCours, vm, p, surMessage)
}

// Le reçu du passage choisi sur le tableau de bord.
private suspend fun imprimerPiedParking(
    surEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    p: Passage,
    surMessage: (String) -> Unit
) {
    // Same as the preview print, but for the receipt of the passage.
    imprimerRecuEntree(surEnCours, vm, p, surMessage)
}

// Le ticket de l'entrée en cours, imprimé de nouveau.
private suspend fun imprimerTicketCourant(
    surEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    surMessage: (String) -> Unit
) {
    // Takes no passage: the ticket to print comes from the view model's current entry.
    reimprimerTicketParking(surEnCours, vm, surMessage)
}

// Le reçu de la sortie qui vient d'être faite.
private suspend fun imprimerTicketSortie(
    surEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    f: ResultatSortie.Prete,
    surMessage: (String) -> Unit
) {
    // Prints from the finished exit result, not from a passage.
    imprimerRecuSortie(surEnCours, vm, f, surMessage)
}

// Le ticket du passage consulté sur l'écran de sortie.
private suspend fun imprimerPassageSortie(
    surEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    p: Passage,
    surMessage: (String) -> Unit
) {
    // Receives a Passage rather than a finished exit, so imprimerTicketSortie is called with the
    // passage itself.
    imprimerTicketSortie(surEnCours, vm, p, surMessage)
}

// Le ticket d'un engin encore dedans.
private suspend fun imprimerPassageDedans(
    surEnCours: (Boolean) -> Unit,
    vm: GezeViewModel,
    p: Passage,
    surMessage: (String) -> Unit
) {
    // Used from the inside list, where a vehicle has not yet left.
    imprimerTicket(surEnCours, vm, p, surMessage)
}
