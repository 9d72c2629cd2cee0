/*
 * Draws the home screen in Jetpack Compose from the state flows that EcranAccueil collects from
 * GezeViewModel, and hands taps either to view-model methods or to the allerA navigation callback.
 * EcranAccueil owns one LazyColumn holding, in order, a greeting row, one item built by
 * itemAccueil, and then a label plus one row per operation for each day. The itemAccueil item
 * stacks the balance card, the sell button, the month pills, the door grid, the banners, the
 * savings row, the period bar and the type filter. Two pieces of state live in EcranAccueil and
 * are passed down as MutableState: the chosen operation type, which the filter segments write and
 * the day grouping reads, and the open caisse id, which the "où est l'argent" panel writes and the
 * sheet after the list reads. The tab bar is drawn over the bottom of the list, and the other
 * private composables are the doors, pills, banners, buttons and rows that these sections reuse.
 */
package tg.milawe.geze.ui.ecrans

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.Instant
import kotlinx.coroutines.launch
import tg.milawe.geze.domain.Essai
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.EpargneAccueil
import tg.milawe.geze.ui.GroupeJour
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.OuEstLArgentEtat
import tg.milawe.geze.ui.theme.LocalGezeColors
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import java.util.Locale
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.ui.composants.BanniereAlerte
import tg.milawe.geze.ui.composants.CarrouselPub
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.composants.TonAlerte
import tg.milawe.geze.ui.composants.pubsParDefaut
import tg.milawe.geze.ui.theme.GezeColors
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.outlined.LocalParking
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import tg.milawe.geze.ui.composants.IcPlus
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import tg.milawe.geze.ui.tailleQuiTient
import tg.milawe.geze.ui.composants.IcFlecheEntree
import tg.milawe.geze.ui.composants.IcFlecheSortie
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontFamily
import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcRetour
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import tg.milawe.geze.ui.composants.CalendrierPeriode
import androidx.compose.ui.text.style.TextOverflow
import tg.milawe.geze.ui.heureDe
import tg.milawe.geze.ui.composants.BadgeDette
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import androidx.compose.foundation.border
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import tg.milawe.geze.ui.composants.TAILLE_ENTREE
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.collectAsState
import tg.milawe.geze.Ecran
import tg.milawe.geze.GestesAppareil
import tg.milawe.geze.GestesEpargne
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.IcCloche
import tg.milawe.geze.ui.theme.Marque.Or

/**
 * Écran d'accueil : la carte du solde, les portes de l'activité, les bannières, la barre de
 * période et les opérations de la période, jour par jour ; la barre des onglets en bas.
 */
@Composable
fun EcranAccueil(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    gestesEpargne: GestesEpargne,
    onglets: List<Onglet>,
    nbDettes: Int,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surMessage: (String) -> Unit,
    allerA: (Ecran) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each collectAsState turns a GezeViewModel flow into Compose state, so a new emission from
    // any of them recomposes this function and, through the values passed down, the header and the
    // list; the delegated vals hold the values seen in this pass.
    val etat by vm.accueil.collectAsState()
    val ouEstLArgent by vm.ouEstLArgent.collectAsState()
    val epargne by vm.epargne.collectAsState()
    val photos by vm.photosEpargne.collectAsState()
    val activite by vm.activite.collectAsState()
    val droits by vm.droits.collectAsState()
    val lignesNeuves by vm.lignesNeuves.collectAsState()
    val dette by vm.alerteRetard.collectAsState()
    val essai by vm.essai.collectAsState()
    val lectureSms by vm.lectureSms.collectAsState()
    val venteEnCours by vm.venteEnCours.collectAsState()
    val nomProfil by vm.nomProfil.collectAsState()
    val c = GezeTheme.couleurs
    // The list state is kept here so the back handler below can read the scroll position and
    // scroll this same list.
    val liste = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Back scrolls the list to the top first; at the top, the system handles back as usual.
    BackHandler(enabled = liste.firstVisibleItemIndex > 0) {
        // animateScrollToItem suspends, so it runs in the composition's coroutine scope; once item
        // 0 is the first visible item again, the handler turns itself off and back reaches the
        // system.
        scope.launch { liste.animateScrollToItem(0) }
    }
    // Type d'opération retenu pour filtrer la liste ; null : tout afficher.
    val filtreBanque = remember { mutableStateOf<TypeOperation?>(null) }
    // La caisse du jour ouverte depuis « où est l'argent » ; vide : aucune.
    val caisseOuverte = remember { mutableStateOf("") }
    // Le bandeau épargne : les objectifs en cours et ce qui est mis de côté.
    val accueilEpargne = EpargneAccueil(
        porte = gestesEpargne.porte,
        total = if (epargne.fiches.isEmpty()) null else epargne.deCoteEnTout,
        objectifs = epargne.enCours,
        photos = photos,
        surObjectif = gestesEpargne.ouvrirDepuisAccueil,
        surNouvel = gestesEpargne.creerDepuisAccueil,
    )

    // navigationBarsPadding keeps both the list and the tab bar above the system navigation bar;
    // the tab bar is the Box's last child, aligned to the bottom, so it is drawn over the end of
    // the list.
    Box(modifier.fillMaxSize().background(c.fond).navigationBarsPadding()) {
        LazyColumn(
            state = liste,
            modifier = Modifier.fillMaxSize(),
        ) {
            // Greeting row whose notification and menu buttons both go through allerA.
            item {
                EnTeteAccueil(
                    nom = nomProfil,
                    onMenu = { allerA(Ecran.REGLAGES) },
                    onNotifications = { allerA(Ecran.NOTIFICATIONS) },
                )
            }
            // Only an account holding every Droit gets ouEstLArgentActif. The mask toggle asks for
            // the fingerprint only when basculerAffichageMontants returns true, and
            // revelerMontants runs from inside that fingerprint callback. Settling a debt calls
            // ouvrirDette before navigating to DETAIL_DETTE.
            item {
                // The whole list header is one lazy item, so its sections scroll together and are
                // composed as one unit. accueilEpargne is rebuilt on each recomposition; its total
                // stays null while there is no savings sheet at all, so "no savings" and "zero
                // saved" reach CarteDuSolde as different values. filtreBanque and caisseOuverte go
                // down as MutableState so the segments and the money panel can write state that
                // this function reads.
                itemAccueil(
                    état = etat,
                    estParking = activite == Activite.PARKING,
                    estBoutique = activite == Activite.BOUTIQUE,
                    // Le patron (tous les droits) voit où est l'argent et le panneau des comptes.
                    ouEstLArgentActif = droits.containsAll(Droit.entries),
                    surMasque = {
                        // Montrer des montants verrouillés passe d'abord par l'empreinte.
                        if (vm.basculerAffichageMontants()) gestes.demanderEmpreinte { vm.revelerMontants() }
                    },
                    surChoisirCompte = vm::choisirCompte,
                    surComptes = { allerA(Ecran.COMPTES) },
                    surRevelerSoldes = vm::basculerRevelerComptes,
                    accueil = accueilEpargne,
                    onVenteComptant = surNouvelle,
                    reprise = venteEnCours,
                    ouEstLArgent = ouEstLArgent,
                    peutAnalyse = Droit.VOIR_ANALYSE in droits,
                    surArticles = { allerA(Ecran.ARTICLES) },
                    surClients = { allerA(Ecran.CLIENTS) },
                    surStock = { allerA(Ecran.STOCK) },
                    surAnalyse = { allerA(Ecran.ANALYSE) },
                    surRapports = { allerA(Ecran.RAPPORTS) },
                    surCalculatrice = { allerA(Ecran.CALCULATRICE) },
                    surJournal = { allerA(Ecran.JOURNAL) },
                    surGezeWeb = { allerA(Ecran.GEZE_WEB) },
                    surPersonnes = { allerA(Ecran.PERSONNES) },
                    surCategories = { allerA(Ecran.CATEGORIES) },
                    surParking = { allerA(Ecran.PARKING) },
                    surDedans = { allerA(Ecran.DEDANS) },
                    surMonParking = { allerA(Ecran.PARKING_REGLAGES) },
                    dette = dette,
                    onEncaisser = { id ->
                        vm.ouvrirDette(id)
                        allerA(Ecran.DETAIL_DETTE)
                    },
                    nbAVérifier = lectureSms.suggestions.size,
                    onVoirAVérifier = { allerA(Ecran.SUGGESTIONS_SMS) },
                    // Le rappel de l'essai ne vaut que tant que l'appareil est à l'essai.
                    essai = if (vm.enEssai()) essai else null,
                    onPériodePrec = vm::periodePrecedente,
                    onPériodeSuiv = vm::periodeSuivante,
                    onChoisirPériode = vm::choisirPeriode,
                    nom = nomProfil,
                    filtreTexte = caisseOuverte,
                    filtreBanque = filtreBanque,
                )
            }

            // Filtre par type : les jours sans opération du type choisi disparaissent.
            val filtreType = filtreBanque.value
            // filtreBanque.value is read while the lazy content is built, so a segment tap
            // rebuilds the groups. Example: under the SORTIE filter, a day with two ENTREE rows
            // and one SORTIE row becomes a GroupeJour with the same label and only the SORTIE row,
            // and a day holding only ENTREE rows is dropped.
            val groupes = if (filtreType == null) {
                etat.groupes
            } else {
                etat.groupes.mapNotNull { jour ->
                    val operations = jour.operations.filter { it.type == filtreType }
                    // A new GroupeJour is built from the original label and the filtered rows, and
                    // etat.groupes itself is left unchanged.
                    if (operations.isEmpty()) null else GroupeJour(jour.libelle, operations)
                }
            }

            // This check runs after filtering, so a period that has operations still shows the
            // empty message when none of them matches the chosen type.
            if (groupes.isEmpty()) {
                item { itemAucuneOperation(c, filtreBanque) }
            }

            // Each day emits one label item followed by its operations keyed by id. The keys must
            // be unique across the whole list, because Compose rejects duplicate keys within one
            // lazy list.
            for (jour in groupes) {
                item {
                    EtiquetteGroupe(jour)
                }
                // A tap passes that operation's id to vm.ouvrirFiche; lignesNeuves is passed down
                // to each row.
                items(jour.operations, key = { it.id }) { operation ->
                    LigneOperation(operation, etat, lignesNeuves) { vm.ouvrirFiche(operation.id) }
                }
            }

            // Trailing space so the last row does not sit under the bottom navigation.
            item(content = ComposableSingletonsEcranAccueil.espaceDeFin)
        }
        // Onglet.ACCUEIL marks home as the current tab; nbDettes, surOnglet and surNouvelle are
        // passed straight through to the bar.
        BarreOnglets(onglets, Onglet.ACCUEIL, nbDettes, surOnglet, surNouvelle, Modifier.align(Alignment.BottomCenter))
    }

    // La fiche de la caisse d'un coéquipier, ouverte depuis « où est l'argent ».
    val argent = ouEstLArgent
    // The caisse sheet is composed outside the Box, after the list. It shows only while the "où
    // est l'argent" state is loaded and one of its caisses has a creneauId equal to caisseOuverte.
    // If that caisse leaves the state, the sheet goes away even though caisseOuverte keeps its
    // value.
    val caisse = argent?.vue?.caisses?.firstOrNull { it.creneauId == caisseOuverte.value }
    if (argent != null && caisse != null) {
        // Dismissing the sheet writes caisseOuverte back to its initial empty value; the devise,
        // the mask flag and argent.maintenant come from the current states.
        FeuilleCaisseDeLEquipe(caisse, etat.devise, etat.masque, argent.maintenant) { caisseOuverte.value = "" }
    }
}

/**
 * Header row: a greeting that takes the remaining width, followed by the notification and menu
 * round buttons, each with its own accessible description.
 */
@Composable
private fun EnTeteAccueil(
    nom: String,
    onMenu: () -> Unit,
    onNotifications: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val couleurs = GezeTheme.couleurs
    // statusBarsPadding keeps the greeting below the status bar, since the home Box pads only for
    // the navigation bar.
    Row(
        modifier = modifier.fillMaxWidth().statusBarsPadding().padding(start = 20.dp, end = 16.dp, top = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The name is trimmed before it is joined, so a name padded with spaces gives no
            // doubled or trailing space, and a blank name gives the bare greeting.
            Text(
                text = if (nom.isBlank()) "Bonjour" else "Bonjour ${nom.trim()}",
                color = couleurs.encre,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
            )
        }
        // RondAccueil is called without surCarte, so both buttons get the thin outline and receive
        // the ink colour as teinte.
        RondAccueil("Notifications", onNotifications) { teinte -> IcCloche(Modifier.size(19.dp), teinte) }
        Spacer(Modifier.width(8.dp))
        // The icon's contentDescription is null, so the menu's accessible label comes from
        // the round button.
        RondAccueil("Ouvrir le menu", onMenu) { teinte ->
            Icon(
                imageVector = Icons.Default.Menu,
                contentDescription = null,
                tint = teinte,
            )
        }
    }
}

/** Tête de la liste d'accueil : carte du solde, raccourcis, bannières,
 *  barre de période et filtre Tout / Entrées / Sorties. */
@Composable
private fun LazyItemScope.itemAccueil(
    état: AccueilEtat,
    estParking: Boolean,
    estBoutique: Boolean,
    ouEstLArgentActif: Boolean,
    surMasque: () -> Unit,
    surChoisirCompte: (String) -> Unit,
    surComptes: () -> Unit,
    surRevelerSoldes: () -> Unit,
    accueil: EpargneAccueil,
    onVenteComptant: (() -> Unit)?,
    reprise: Boolean,
    ouEstLArgent: OuEstLArgentEtat?,
    peutAnalyse: Boolean,
    surArticles: () -> Unit,
    surClients: () -> Unit,
    surStock: () -> Unit,
    surAnalyse: () -> Unit,
    surRapports: () -> Unit,
    surCalculatrice: () -> Unit,
    surJournal: (() -> Unit)?,
    surGezeWeb: (() -> Unit)?,
    surPersonnes: () -> Unit,
    surCategories: () -> Unit,
    surParking: () -> Unit,
    surDedans: () -> Unit,
    surMonParking: (() -> Unit)?,
    dette: LigneDette?,
    onEncaisser: (String) -> Unit,
    nbAVérifier: Int,
    onVoirAVérifier: () -> Unit,
    essai: Essai?,
    onPériodePrec: () -> Unit,
    onPériodeSuiv: () -> Unit,
    onChoisirPériode: (Granularite, LocalDate) -> Unit,
    nom: String,
    filtreTexte: MutableState<String>,
    filtreBanque: MutableState<TypeOperation?>,
) {
    // Parking is checked before boutique when the activity is picked, and the card gets PERSONNEL
    // when neither flag is set. Example: estParking true with estBoutique true gives PARKING.
    CarteDuSolde(
        état,
        if (estParking) Activite.PARKING else if (estBoutique) Activite.BOUTIQUE else Activite.PERSONNEL,
        ouEstLArgentActif,
        surMasque,
        surChoisirCompte,
        surComptes,
        surRevelerSoldes,
        accueil.total,
        accueil.porte,
    )
    // The sell button needs both boutique mode and a callback; reprise is passed through for
    // the button to use.
    if (estBoutique && onVenteComptant != null) {
        BoutonVendre(reprise, onVenteComptant)
    }
    // The month pills need the state to allow revealing the balance and must not be in boutique
    // mode, so the boutique home never shows them.
    if (état.peutRevelerSolde && !estBoutique) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, false) caps each pill at an equal share of the row without stretching it.
            // Short amounts keep the pair centred, and long ones are bounded, which is where
            // StatMois shrinks its font.
            StatMois("Entrées", état.entreesMois, true, état, Modifier.weight(1f, false))
            Spacer(Modifier.width(8.dp))
            StatMois("Sorties", état.sortiesMois, false, état, Modifier.weight(1f, false))
        }
    }
    // The money panel needs boutique mode, every right and a loaded state; until the view model
    // publishes that state, the section is simply absent.
    if (estBoutique && ouEstLArgentActif) {
        if (ouEstLArgent != null) {
            // The initial is the first character of the trimmed name, upper-cased with Locale.ROOT
            // so the result does not depend on the device language. The callback stores the tapped
            // id in filtreTexte, which is caisseOuverte in EcranAccueil, and that opens the team
            // caisse sheet.
            OuEstLArgentAccueil(
                ouEstLArgent,
                état.devise,
                état.masque,
                nom.trim().take(1).uppercase(Locale.ROOT),
                { id: String -> filtreTexte.value = id },
            )
        }
    }
    CarrouselPub(pubsParDefaut(), Modifier.padding(top = 2.dp))
    // The arguments are positional and must follow PortesAccueil's parameter order; accueil.porte
    // lands in surEpargne and estParking in parking.
    PortesAccueil(
        estBoutique,
        peutAnalyse,
        surArticles,
        surClients,
        surStock,
        surAnalyse,
        surRapports,
        surComptes,
        surCalculatrice,
        surJournal,
        surGezeWeb,
        surPersonnes,
        surCategories,
        accueil.porte,
        estParking,
        surParking,
        surDedans,
        surMonParking,
    )
    if (dette != null) {
        // The overdue banner's action passes the debt's id to onEncaisser.
        BanniereRetard(dette, état, onEncaisser)
    }
    if (nbAVérifier > 0) {
        // The title is singular or plural depending on the count: 1 gives "1 opération à ranger",
        // and 3 gives "3 opérations à ranger".
        BanniereAlerte(
            titre = if (nbAVérifier > 1) "$nbAVérifier opérations à ranger" else "1 opération à ranger",
            sousTitre = "Repérées dans vos SMS Moov Money / Mixx. Rien ne s'écrit sans vous.",
            action = "Ranger", surAction = onVoirAVérifier, ton = TonAlerte.PREVIENT,
        )
    }
    // Rappel de l'essai — seulement les 10 derniers jours (décompte).
    if (essai != null && essai.reste <= 10) {
        // The threshold also covers zero, so a used-up trial reaches BanniereEssai, which then
        // shows the alarm version. Example: reste 11 shows nothing, while reste 10 and reste 0
        // both show a banner.
        BanniereEssai(essai)
    }
    // Rangée des objectifs d'épargne.
    RangeeEpargneAccueil(
        accueil.objectifs,
        accueil.photos,
        état.devise,
        accueil.surObjectif,
        accueil.surNouvel,
    )
    // The period bar owns its date-picker sheet and only reports previous, next or a picked period
    // back through these callbacks.
    BarrePeriode(état, onPériodePrec, onPériodeSuiv, onChoisirPériode)
    // Filtre Tout / Entrées / Sorties
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each segment compares its own type with the single shared filtreBanque value, so at most
        // one segment is selected; a tap writes the value, and EcranAccueil re-filters the days
        // when it changes.
        val toutSel = filtreBanque.value == null
        Segment("Tout", toutSel, compact = true, surClic = { filtreBanque.value = null })
        val selEntrée = filtreBanque.value == TypeOperation.ENTREE
        Segment("Entrées", selEntrée, compact = true, surClic = { filtreBanque.value = TypeOperation.ENTREE })
        val selSortie = filtreBanque.value == TypeOperation.SORTIE
        Segment("Sorties", selSortie, compact = true, surClic = { filtreBanque.value = TypeOperation.SORTIE })
    }
}

@Composable
private fun LazyItemScope.itemAucuneOperation(
    c: GezeColors,
    filtreBanque: MutableState<TypeOperation?>,
) {
    // The message follows the active filter: null invites the user to add a first operation,
    // ENTREE speaks of incomes, and any other value gets the outgoings text.
    val f = filtreBanque.value
    val texte = when (f) {
        null -> "Aucune opération ce mois-ci.\nTouchez + pour noter la première."
        TypeOperation.ENTREE -> "Aucune entrée sur cette période."
        else -> "Aucune sortie sur cette période."
    }
    Text(
        text = texte,
        modifier = Modifier.fillMaxWidth().padding(vertical = 34.dp),
        color = c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp,
    )
}

// Lays out the home-screen door buttons in rows, depending on the access flags.
@Composable
private fun PortesAccueil(
    boutique: Boolean,
    peutAnalyse: Boolean,
    surArticles: () -> Unit,
    surClients: () -> Unit,
    surStock: () -> Unit,
    surAnalyse: () -> Unit,
    surRapports: () -> Unit,
    surComptes: () -> Unit,
    surCalculatrice: () -> Unit,
    surJournal: (() -> Unit)? = null,
    surGezeWeb: (() -> Unit)? = null,
    surPersonnes: () -> Unit,
    surCategories: () -> Unit,
    surEpargne: (() -> Unit)? = null,
    parking: Boolean = false,
    surParking: () -> Unit = {},
    surDedans: () -> Unit = {},
    surMonParking: (() -> Unit)? = null,
) {
    // Ligne 1 : les portes métier, pleine largeur (weight identique → largeurs égales).
    // Ligne 2 : les actions secondaires, pleine largeur.
    Column(modifier = Modifier.fillMaxWidth()) {
        // The first row holds one of three door sets chosen by mode, with parking checked before
        // boutique; every door gets weight 1, so the doors in a row share its width equally.
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 0.dp, top = 12.dp, bottom = 2.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The parking row has 3 doors without analysis rights and 5 with them.
            if (parking) {
                // Parking : ligne 1 — jusqu'à 5 portes.
                PorteAccueil("Parking", surParking, Modifier.weight(1f)) {
                    Icon(Icons.Outlined.LocalParking, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Dedans", surDedans, Modifier.weight(1f)) {
                    Icon(Icons.Default.GridView, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                if (peutAnalyse) {
                    PorteAccueil("Analyse", surAnalyse, Modifier.weight(1f)) {
                        Icon(Icons.Default.Insights, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                    PorteAccueil("Rapports", surRapports, Modifier.weight(1f)) {
                        Icon(Icons.Default.BarChart, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                }
                PorteAccueil("Calcul", surCalculatrice, Modifier.weight(1f)) {
                    Icon(Icons.Default.Calculate, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                // Complète les 5 emplacements.
                val nbSlotsReels = if (peutAnalyse) 5 else 3
                // Spacers pad the parking row to five weighted slots, so each door keeps a fifth
                // of the width. Example: without analysis there are 3 doors and 2 spacers; with it
                // there are 5 doors and no spacer.
                repeat(5 - nbSlotsReels) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
            } else
            if (boutique) {
                // Ligne 1 : portes métier de la boutique.
                PorteAccueil("Articles", surArticles, Modifier.weight(1f)) {
                    ComposableSingletonsEcranAccueil.iconeArticles()
                }
                PorteAccueil("Clients", surClients, Modifier.weight(1f)) {
                    ComposableSingletonsEcranAccueil.iconeClients()
                }
                PorteAccueil("Stock", surStock, Modifier.weight(1f)) {
                    ComposableSingletonsEcranAccueil.iconeStock()
                }
                // The boutique row has 3 doors, or 5 with analysis rights; no spacers are added
                // here, so three doors split the width in thirds.
                if (peutAnalyse) {
                    PorteAccueil("Analyse", surAnalyse, Modifier.weight(1f)) {
                        Icon(Icons.Default.Insights, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                    PorteAccueil("Rapports", surRapports, Modifier.weight(1f)) {
                        Icon(Icons.Default.BarChart, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                }
            } else {
                // Ligne 1 : 5 portes métier.
                PorteAccueil("Comptes", surComptes, Modifier.weight(1f)) {
                    // The personal row always has the same five doors, with no rights check.
                    ComposableSingletonsEcranAccueil.iconeComptes()
                }
                PorteAccueil("Personnes", surPersonnes, Modifier.weight(1f)) {
                    Icon(Icons.Default.People, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Rapports", surRapports, Modifier.weight(1f)) {
                    Icon(Icons.Default.BarChart, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Catégories", surCategories, Modifier.weight(1f)) {
                    Icon(Icons.AutoMirrored.Filled.Label, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Calcul", surCalculatrice, Modifier.weight(1f)) {
                    Icon(Icons.Default.Calculate, null, modifier = Modifier.size(24.dp), tint = Or)
                }
            }
        }
        // Ligne 2 : actions secondaires en Row pleine largeur — mêmes poids qu'une
        // ligne de portes, donc mêmes largeurs à la pose.
        // Chaque action conditionnelle ajoute sa case ; ligne omise si aucune n'est posée.
        val actions = buildList<Triple<String, () -> Unit, @Composable () -> Unit>> {
            // In boutique, Calcul moves to the second row, because the boutique first row has no
            // calculator door.
            if (boutique) add(Triple("Calcul", surCalculatrice) { Icon(Icons.Default.Calculate, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Épargne appears only in personal mode and only when a savings entry point is given.
            if (!boutique && !parking && surEpargne != null) add(Triple("Épargne", surEpargne) { Icon(Icons.Default.Savings, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Journal seulement en boutique ou en parking.
            if ((boutique || parking) && surJournal != null) add(Triple("Journal", surJournal) { Icon(Icons.AutoMirrored.Filled.MenuBook, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Gezé Web depends only on its callback being present, whatever the mode.
            if (surGezeWeb != null) add(Triple("Gezé Web", surGezeWeb) { Icon(Icons.Default.Language, null, modifier = Modifier.size(24.dp), tint = Or) })
            if (parking && surMonParking != null) add(Triple("Mon parking", surMonParking) { Icon(Icons.Default.LocalParking, null, modifier = Modifier.size(24.dp), tint = Or) })
        }
        // At most four actions can be collected (boutique and parking both set: Calcul, Journal,
        // Gezé Web, Mon parking), so the padding count below stays positive. With no action at
        // all, no second row is laid out.
        if (actions.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each action is laid out as a door with weight 1, and spacers fill up to five
                // slots. Example: boutique with journal and web gives Calcul, Journal and Gezé
                // Web, followed by two spacers.
                for ((nom, action, icone) in actions) PorteAccueil(nom, action, Modifier.weight(1f)) { icone() }
                // Place libre alignée sur la grille 5 colonnes des rangées du dessus.
                repeat(5 - actions.size) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Couleur des disques des portes : `fond2`, mêlé de 14 % d'encre en thème sombre.
 */
fun couleurDisquePorte(c: GezeColors): Color =
    lerp(c.fond2, c.encre, if (c.sombre) 0.14f else 0.0f)

/**
 * Porte vers une action : icône dans un disque + libellé, en colonne compacte.
 * Le libellé tient sur deux lignes au plus.
 */
@Composable
private fun PorteAccueil(
    libelle: String,
    surClic: () -> Unit,
    modifier: Modifier,
    icone: @Composable () -> Unit,
) {
    // The rounded clip is applied before clicNomme and the 6 dp padding after it, so the padded
    // margin lies inside the clickable column's bounds.
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clicNomme(libelle, surClic = surClic)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is centred in a fixed 56 dp disc coloured by couleurDisquePorte; in the light
        // theme that colour is fond2 itself, because the blend fraction there is zero.
        Box(
            Modifier
                .size(56.dp)
                .clip(CircleShape)
                // Disque opaque : fond2, mêlé d'encre en thème sombre.
                .background(couleurDisquePorte(c)),
            contentAlignment = Alignment.Center,
        ) { icone() }
        Spacer(Modifier.height(6.dp))
        // A long label wraps to at most two lines, and anything beyond that is cut by maxLines.
        Text(
            text = libelle,
            color = c.encre2,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 13.sp,
            maxLines = 2,
        )
    }
}

/** Phrase du solde d'essai : entrées pour le parking, ventes sinon. */
fun phraseEssai(essai: Essai): String {
    // Parking trials count entries, and every other activity counts sales. Above zero the noun
    // agrees with the number: reste 1 in parking gives "Il vous reste 1 entrée d'essai", and reste
    // 4 elsewhere gives "Il vous reste 4 ventes d'essai". Zero or below gives the fixed "done"
    // sentence.
    val entrees = essai.activite == Activite.PARKING
    if (essai.reste > 0) {
        val mot = if (entrees) { if (essai.reste > 1) "entrées" else "entrée" } else { if (essai.reste > 1) "ventes" else "vente" }
        return "Il vous reste ${essai.reste} $mot d'essai"
    }
    return if (entrees) "Vos 50 entrées d'essai sont faites" else "Vos 50 ventes d'essai sont faites"
}

/** Bandeau d'alerte : solde d'essai restant, ou essai terminé. */
@Composable
private fun BanniereEssai(essai: Essai) {
    // Both banners take their title from phraseEssai. A balance still left gets the PREVIENT tone,
    // and a used-up one gets the ALARME tone with the reminder that the data is kept.
    if (essai.reste > 0) {
        BanniereAlerte(
            titre = phraseEssai(essai),
            sousTitre = "Pour continuer après l'essai, demandez votre licence : Réglages › Mon compte. Le carnet, lui, reste gratuit.",
            ton = TonAlerte.PREVIENT,
        )
    } else {
        BanniereAlerte(
            titre = phraseEssai(essai),
            sousTitre = "Rien n'est perdu : tout reste là, et le carnet reste gratuit. Pour continuer, il vous faut une licence.",
            ton = TonAlerte.ALARME,
        )
    }
}

/** Bandeau d'une dette en retard, avec une action pour la régler. */
@Composable
private fun BanniereRetard(ld: LigneDette, etat: AccueilEtat, onRegler: (String) -> Unit) {
    // The name shown falls back from the person's name to the debt's motif and then to "Dette". A
    // debt with no due date still gets the "attendu le" text, with the date part left blank.
    val qui = ld.personneNom ?: ld.dette.motif ?: "Dette"
    BanniereAlerte(
        titre = "Dette en retard",
        sousTitre = "$qui · reste ${formatMontant(ld.restant, etat.devise)} · attendu le ${ld.dette.echeanceMillis?.let { libelleDate(it) } ?: ""}",
        action = "Régler",
        surAction = { onRegler(ld.dette.id) },
    )
}

// Bouton pleine largeur : le libellé devient « Reprendre la vente » quand reprise est vrai.
@Composable
private fun BoutonVendre(reprise: Boolean, surVendre: () -> Unit) {
    // The icon and the label share one fixed content colour that does not follow the light or dark
    // theme and is drawn over carteOr.
    val contenu = Color(0xFF17140F)
    val couleur = GezeTheme.couleurs
    val texteBouton = if (reprise) "Reprendre la vente" else "Vendre"
    // heightIn keeps the tap target at least 56 dp tall. The clip comes before background and
    // clickable, so the fill and the touch feedback both follow the 18 dp corners. onClickLabel
    // reuses the visible text for accessibility.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 14.dp,
                end = 16.dp,
                bottom = 8.dp,
            )
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(couleur.carteOr)
            .clickable(onClickLabel = texteBouton, onClick = { surVendre() }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcPlus(Modifier.size(22.dp), contenu)
        Spacer(Modifier.width(10.dp))
        Text(texteBouton, color = contenu, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

// Monthly statistic pill: a coloured arrow icon, its label and a signed amount.

private val chiffresTabulaires = TextStyle(fontFeatureSettings = "tnum")

// --------------------------- Primitifs ---------------------------

@Composable
private fun StatMois(
    libelle: String,
    montant: Long,
    positif: Boolean,
    etat: AccueilEtat,
    modifier: Modifier = Modifier,
) {
    // Pill showing one monthly total: positif picks the entree colour, the entry arrow and a "+"
    // sign; otherwise it picks the sortie colour, the exit arrow and a U+2212 minus sign.
    val c = GezeTheme.couleurs
    val teinte = if (positif) c.entree else c.sortie
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(99.dp))
            .background(teinte.copy(alpha = 0.10f))
            .padding(start = 6.dp, top = 5.dp, end = 11.dp, bottom = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(20.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(teinte.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            if (positif) IcFlecheEntree(Modifier.size(11.dp), teinte)
            else IcFlecheSortie(Modifier.size(11.dp), teinte)
        }
        Spacer(Modifier.width(6.dp))
        // The label never wraps, so any lack of space is taken out of the amount.
        Text(libelle, color = c.attenue, fontSize = 12.sp, softWrap = false, maxLines = 1)
        Spacer(Modifier.width(5.dp))
        // Taille de police bornée à la place dispo.
        val montantMois = "${if (positif) "+" else "\u2212"}${formatMontant(montant, etat.devise)}"
        // The text measurer is remembered across recompositions and is one of the keys of the size
        // cache below.
        val mesureur = rememberTextMeasurer()
        BoxWithConstraints(contentAlignment = Alignment.CenterStart) {
            // maxWidth is the width in pixels that the Row leaves for the amount after the icon,
            // the label and the spacers.
            val largeurDispo = constraints.maxWidth
            // The chosen size is cached on the text, the width and the measurer, so measuring runs
            // again only when one of them changes. The lambda returns the pixel width of the
            // amount at a given sp size, using the same bold tabular style that is used to draw
            // it, and tailleQuiTient weighs that width against largeurDispo.
            val taille = remember(montantMois, largeurDispo, mesureur) {
                tailleQuiTient(largeurDispo, 13, 9) { sp ->
                    mesureur.measure(
                        text = montantMois,
                        style = chiffresTabulaires.copy(
                            fontSize = sp.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    ).size.width
                }
            }
            // The amount is drawn with the same size, weight and tabular figures that were
            // measured, so a change to the style here must be mirrored in the measuring lambda or
            // the fit will drift; softWrap false and maxLines 1 keep it on one line.
            Text(
                text = montantMois,
                color = teinte,
                fontSize = taille.sp,
                fontWeight = FontWeight.Bold,
                softWrap = false,
                maxLines = 1,
                style = chiffresTabulaires,
            )
        }
    }
}

// ── Barre de période ────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BarrePeriode(
    etat: AccueilEtat,
    surPrec: () -> Unit,
    surSuiv: () -> Unit,
    surChoisirPeriode: (Granularite, LocalDate) -> Unit,
) {
    // afficherDate is local to the bar: tapping the centre title opens the calendar sheet, and the
    // sheet closes on dismiss or after a pick.
    val couleurs = GezeTheme.couleurs
    var afficherDate by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp)
            .padding(top = 12.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Previous-period arrow; the next-period arrow below is the same icon rotated 180 degrees.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp))
                .clicNomme("Période précédente", surClic = surPrec),
            contentAlignment = Alignment.Center,
        ) { IcRetour(Modifier.size(17.dp), couleurs.encre) }
        // The centre takes all the width between the two 34 dp arrow boxes, so the period title
        // stays centred.
        Row(
            Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                .clickable(onClickLabel = "Choisir la date") { afficherDate = true }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcCalendrier(Modifier.size(15.dp), couleurs.attenue)
            Spacer(Modifier.width(7.dp))
            Text(etat.titrePeriode, color = couleurs.encre, fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Spacer(Modifier.width(5.dp))
            Text("▾", color = couleurs.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp))
                .clicNomme("Période suivante", surClic = surSuiv),
            contentAlignment = Alignment.Center,
        ) { IcRetour(Modifier.size(17.dp).rotate(180f), couleurs.encre) }
    }
    // The sheet state is remembered inside the if, so it is created afresh each time the sheet
    // opens; skipPartiallyExpanded makes it open fully.
    if (afficherDate) {
        val etatFeuille = androidx.compose.material3.rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
        )
        androidx.compose.material3.ModalBottomSheet(
            onDismissRequest = { afficherDate = false },
            sheetState = etatFeuille,
            containerColor = couleurs.surface,
        ) {
            // The calendar receives the anchor date, the granularity, the current month and the
            // months and days that hold data, all passed positionally from etat.
            CalendrierPeriode(
                etat.anneeAncre,
                etat.moisAncre,
                etat.jourAncre,
                etat.granularite,
                etat.anneeActuelle,
                etat.moisActuel,
                etat.moisAvecDonnees,
                etat.joursAvecDonnees,
            ) { g, d ->
                afficherDate = false
                // The sheet is closed before the callback runs, and the chosen granularity and
                // date are still reported.
                surChoisirPeriode(g, d)
            }
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// COMPOSANTS INTERNES
// ════════════════════════════════════════════════════════════════════════════

/** Formate un montant avec séparateur de milliers */
private fun formaterMontant(montant: Long): String {
    val s = montant.toString()
    return when {
        montant < 1_000 -> s
        montant < 10_000 -> "${s.take(1)} ${s.drop(1)}"
        else -> {
            val milliers = s.dropLast(3)
            val reste    = s.takeLast(3)
            "$milliers $reste"
        }
    }
}

// Convertit n'importe quelle couleur Compose en valeur ARGB 32 bits
private fun androidx.compose.ui.graphics.Color.toArgbInt(): Int {
    val a = (alpha * 255).toInt().toLong() and 0xFFL
    val r = (red   * 255).toInt().toLong() and 0xFFL
    val g = (green * 255).toInt().toLong() and 0xFFL
    val b = (blue  * 255).toInt().toLong() and 0xFFL
    return ((a shl 24) or (r shl 16) or (g shl 8) or b).toInt()
}

/** Libellé d'un groupe de jours, affiché en majuscules. */
@Composable
private fun EtiquetteGroupe(jour: GroupeJour) {
    // The day label is upper-cased with Kotlin's locale-independent uppercase and drawn small and
    // widely spaced above its operations.
    val c = GezeTheme.couleurs
    Text(
        text       = jour.libelle.uppercase(),
        color      = c.attenue,
        fontSize   = 10.sp,
        letterSpacing = 1.5.sp,
        modifier   = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 4.dp)
    )
}

/**
 * One operation row: a round badge, a title with a subtitle, and a signed amount, with the whole
 * row tappable. The subtitle and the badge look up names and icons in etat's maps, so a category
 * or person name appears only when its id is present there.
 */
@Composable
internal fun LigneOperation(op: Operation, etat: AccueilEtat, lignesNeuves: Set<String>, onClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    val isIn = op.type == TypeOperation.ENTREE
    // Income uses the entree colour and "+", and every other type uses the sortie colour and a
    // U+2212 minus sign.
    val coul = if (isIn) couleurs.entree else couleurs.sortie
    // Résumé de passage (transport) associé à l'opération, s'il existe.
    val visuelPassage = etat.passagesParOperation[op.id]
    // Only one detail follows the time, checked in this order: the transport passage summary, then
    // the category name, then the person name. Example: an operation with both a known category
    // and a person shows the time and the category only, while a category id missing from nomsCat
    // falls through to the person.
    val sousTitre = buildString {
        append(heureDe(op.dateMillis))
        val catNom = op.categorieId?.let { etat.nomsCat[it] }
        val persNom = op.personneId?.let { etat.nomsPersonnes[it] }
        when {
            visuelPassage != null -> { append(" · "); append(visuelPassage.titre); append(" · "); append(visuelPassage.duree) }
            catNom != null -> { append(" · "); append(catNom) }
            persNom != null -> { append(" · "); append(persNom) }
        }
    }

    val signe = if (isIn) "+" else "−"
    // clickable sits after the clip and before the background and the highlight, so the touch
    // feedback follows the rounded shape; surbrillanceNouveaute receives the operation id and
    // lignesNeuves.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClic() }
            .background(couleurs.surface)
            .surbrillanceNouveaute(op.id, lignesNeuves)
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pastille ronde (engin de transport, icône de catégorie, personne, sinon signe +/−).
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(coul.copy(alpha = 0.15f)), // Fond doux teinté de la couleur contextuelle
            contentAlignment = Alignment.Center
        ) {
            // The badge follows the subtitle's order but checks personneId itself rather than a
            // resolved name: passage vehicle, then category icon, then person icon, then the sign.
            val catIcone = op.categorieId?.let { etat.iconesCat[it] }
            if (visuelPassage != null) {
                IlEngin(visuelPassage.icone, 28.dp) // L'engin de transport remplace icône catégorie / signe
            } else if (catIcone != null) {
                IcCategorie(catIcone, modifier = Modifier.size(22.dp), coul)
            } else if (op.personneId != null) {
                IcPersonne(modifier = Modifier.size(21.dp), coul)
            } else {
                Text(signe, color = coul, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        Spacer(Modifier.width(11.dp))
        // The text column takes the remaining width, which leaves the amount at its natural width
        // on the right.
        Column(Modifier.weight(1f)) {
            // Une ligne tient sur UNE seule ligne : au-delà c'est tronqué (…) au lieu d'être coupé.
            val designationAffichee = op.designation ?: (if (isIn) "Entrée" else "Sortie")
            // When designation is null, the title falls back to "Entrée" or "Sortie" by type.
            Text(
                text = designationAffichee,
                color = couleurs.encre,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = sousTitre,
                    color = couleurs.attenue,
                    fontSize = 11.sp
                )
                // The debt badge appears only for operations linked to a debt and takes the row's
                // colour.
                if (op.roleDette != null) {
                    Spacer(Modifier.width(6.dp))
                    BadgeDette(op.roleDette, op.type, coul)
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        // The amount is formatted with the state's devise and prefixed with the row's sign;
        // tabular figures keep the digits of the amounts in the list aligned.
        val sep = formatMontant(op.montant, etat.devise)
        Text(text = signe + sep, color = coul, fontSize = 15.sp, fontWeight = FontWeight.Bold, style = chiffresTabulaires)
    }
}

@Composable
private fun BoutonAjouterCompte(surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .height(TAILLE_ENTREE)
            .clip(CircleShape)
            .background(if (couleurs.sombre) couleurs.or else Color.White)
            .semantics { contentDescription = "Ajouter un compte" }
            .clickable { surClic() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("+", color = couleurs.monde, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(5.dp))
        Text("Compte", color = couleurs.monde, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

// Round icon button; without surCarte it gets a thin outline and the icon uses the ink colour.
@Composable
private fun RondAccueil(
    description: String,
    surClic: () -> Unit,
    surCarte: Boolean = false,
    taille: Modifier = Modifier.size(TAILLE_ENTREE),
    icone: @Composable (Color) -> Unit
) {
    // The description is set as semantics on the Box so screen readers announce the button by it.
    // The border is added only when surCarte is false, and the icon tint is chosen here and passed
    // to the icone lambda.
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = taille
            .clip(CircleShape)
            .background(couleurs.surface)
            .then(if (surCarte) Modifier else Modifier.border(1.dp, couleurs.ligne, CircleShape))
            .semantics { contentDescription = description }
            .clickable { surClic() },
        contentAlignment = Alignment.Center
    ) { icone(if (surCarte) couleurs.monde else couleurs.encre) }
}

private fun MutableState<String>.definirTexte(valeur: String) { this.value = valeur }

private fun MutableState<TypeOperation>.definirOperation(valeur: TypeOperation) { this.value = valeur }
