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

/**
 * Écran d'accueil.
 */
@Composable
fun EcranAccueil(
    etat: AccueilEtat,
    outre: OuEstLArgentEtat,
    statutModele: StatutModele,
    nomProprietaire: String,
    derniereSync: Instant,
    configurationSyncLisible: Boolean,
    modeSombreForce: Boolean?,
    receptionsUrssafActives: Boolean,
    onDemarrer: () -> Unit,
    onVocal: () -> Unit,
    onPhoto: () -> Unit,
    accueilEpargne: EpargneAccueil,
    onPreparerEpargne: () -> Unit,
    onReinitialiserEpargne: () -> Unit,
    outreAbonnement: AbonnementEtat,
    onRegarderPublicite: () -> Unit,
    onAbonnement: () -> Unit,
    onExporter: () -> Unit,
    onSynchroniser: () -> Unit,
    onImporter: () -> Unit,
    onBilan: () -> Unit,
    onUrssaf: () -> Unit,
    onOutils: () -> Unit,
    onConfidentialite: () -> Unit,
    onMiawele: () -> Unit,
    onVisionTableau: () -> Unit,
    onParametres: () -> Unit,
    onFermer: () -> Unit,
    onDette: (LigneDette) -> Unit,
    onOutre: () -> Unit,
    onEssai: (Essai) -> Unit,
    onAide: () -> Unit,
    onVoirTout: () -> Unit,
    onToutSynchroniser: () -> Unit,
    onSupprimer: (Operation) -> Unit,
    demanderSuppression: Boolean,
    onAnnulerSuppression: () -> Unit,
    onChoisirVueOperations: (VueOperations) -> Unit,
    modifier: Modifier = Modifier,
) {
    ArrierePlan(modifier = modifier) {
    // rememberSaveable keeps the current tab across activity recreation. The back handler compares
    // against ACCUEIL to decide whether to return home.
    var onglet by rememberSaveable { mutableStateOf(OngletAccueil.ACCUEIL) }
    val liste = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // ── Sélection d'opérations ───────────────
    // Identifiants cochés, le temps de l'écran.
    val bulles = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Clearing the selection also switches the operations view back to Flux, so the selection and
    // the view always change together.
    val effacerSelection = {
        bulles.value = emptySet()
        onChoisirVueOperations(VueOperations.Flux)
    }
    // Back is intercepted only while there is something to undo: a selection, a tab other than
    // home, or a scrolled list. Otherwise the system handles back as usual.
    BackHandler(enabled = onglet != OngletAccueil.ACCUEIL || liste.firstVisibleItemIndex > 0 || bulles.value.isNotEmpty()) {
        // Order matters, because one press undoes one level: first the selection is cleared, then
        // the home tab returns, then the list scrolls to the top.
        when {
            bulles.value.isNotEmpty() -> effacerSelection()

            onglet != OngletAccueil.ACCUEIL -> onglet = OngletAccueil.ACCUEIL

            // animateScrollToItem suspends, and the back callback is not a coroutine, so the
            // scroll runs in the screen's remembered scope.
            liste.firstVisibleItemIndex > 0 -> scope.launch { liste.animateScrollToItem(0) }
        }
    }

    val sig = rememberSaveable { mutableStateOf<CodeSignature?>(null) }
    // saisie and filtreType use remember, so both reset when the activity is recreated.
    var saisie by remember { mutableStateOf("") }
    // Type d'opération retenu pour filtrer la liste ; null : tout afficher.
    var filtreType by remember { mutableStateOf<TypeOperation?>(null) }
    // Matches on id, so any Operation instance carrying a checked id counts as checked.
    val estCochee: (Operation) -> Boolean = { it.id in bulles.value }
    // Toggles membership by id. Because this is a set, an id can never be checked twice. With {a},
    // toggling a gives {} and toggling b gives {a, b}.
    val basculer: (Operation) -> Unit = { operation ->
        bulles.value = if (operation.id in bulles.value) bulles.value - operation.id else bulles.value + operation.id
    }
    Column(modifier = Modifier.fillMaxSize()) {
        ContenuApp(
            onglet = onglet,
            onAccueil = { onglet = it },
            modifier = Modifier.weight(1f),
        ) {
            val a11y = LocalGezeColors.current
            // The selection is read once for the list content. selectionActive below is true for
            // every row as soon as any id is checked.
            val coches = bulles.value
            // Le hub se déploie sur la hauteur disponible : sa liste défile, et l'onglet
            // de navigation en bas reste toujours accessible.
            when (onglet) {
                // The list uses the same liste state that the back handler reads and scrolls, so
                // scroll-to-top applies only to this tab.
                OngletAccueil.ACCUEIL -> LazyColumn(
                    state = liste,
                    modifier = Modifier.referrerLog(tag = "arbre" to "accueil").fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            EnTeteAccueil(
                                modeSombreForce = modeSombreForce,
                                onMenu = onFermer,
                            )

                            // The savings card appears only for a strictly positive amount. Zero
                            // or a negative amount hides it.
                            if (accueilEpargne.aincorporer.argent.fcfa > 0) {
                                CarteEpargneAVie(
                                    etat = accueilEpargne.aincorporer,
                                    jour = accueilEpargne.jour,
                                    onBarrage = onPreparerEpargne,
                                    onCafe = onReinitialiserEpargne,
                                )
                            }

                            when (outreAbonnement) {
                                AbonnementEtat.Gratuit -> Carte(modifier = Modifier.fillMaxWidth()) {
                                    val a11y = LocalGezeColors.current
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Column(modifier = Modifier.fillMaxSize()) {
                                            Text(
                                                text = "Espace gratuit",
                                                style = MaterialTheme.typography.labelLarge,
                                                color = a11y.CleGze,
                                            )

                                            WText(
                                                text = "Tu as ${etat.memoire.utiliseTxt} sur ${etat.memoire.limiteTxt} utilisés.",
                                                color = a11y.CleGze,
                                                style = MaterialTheme.typography.labelLarge,
                                                tag = "dette" to "tg",
                                            )

                                            Text(
                                                text = "Aide Miaouh à se réveiller en regardant une publicité.",
                                                style = MaterialTheme.typography.bodyLarge,
                                                color = a11y.CleMiaouh,
                                            )
                                        }

                                        DefinirLaLumineuse(
                                            libelle = "Regarder une pub",
                                            geste = onRegarderPublicite,
                                        )

                                        DefinirLaLumineuse(
                                            libelle = "S'abonner",
                                            geste = onAbonnement,
                                        )
                                    }
                                }

                                is AbonnementEtat.Sync -> Carte(modifier = Modifier.fillMaxWidth()) {
                                    val a11y = LocalGezeColors.current
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Column(modifier = Modifier.fillMaxSize()) {
                                            Text(
                                                text = "Synchronisation active",
                                                style = MaterialTheme.typography.labelLarge,
                                                color = a11y.CleGze,
                                            )

                                            Text(text = "Tes données sont sauvegardées et chiffrées sur le cloud sauvegarde.example, sécurisées par ton mot de passe.", style = MaterialTheme.typography.bodyLarge, color = a11y.CleSurface)
                                        }


                                        DefinirLaLumineuse(
                                            libelle = "Gérer",
                                            fond = Color.Transparent,
                                            couleurTexte = a11y.CleGze,
                                            geste = onAbonnement,
                                        )
                                    }
                                }

                                AbonnementEtat.Premium -> Carte(modifier = Modifier.fillMaxWidth()) {
                                    val a11y = LocalGezeColors.current
                                    Text(
                                        text = "Geze Pass actif",
                                        style = MaterialTheme.typography.labelLarge,
                                        color = a11y.CleGze,
                                    )

                                    Text(
                                        text = "Export PDF illimité et espace élargi. Merci de Sam Durand.",
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = a11y.CleMiaouh,
                                    )
                                }
                            }

                            if (receptionsUrssafActives) {
                                Carte(modifier = Modifier.fillMaxWidth()) {
                                    val a11y = LocalGezeColors.current
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Column(modifier = Modifier.fillMaxSize()) {
                                            Text(
                                                text = "Notification. Mode réception URSSAF",
                                                style = MaterialTheme.typography.labelLarge,
                                                color = a11y.CleOr,
                                            )

                                            Text(
                                                text = "Active pour passer en cycle mensuel.",
                                                style = MaterialTheme.typography.bodyLarge,
                                                color = a11y.CleSurface,
                                            )
                                        }

                                        DefinirLaLumineuse(
                                            libelle = "Configurer",
                                            geste = onUrssaf,
                                        )
                                    }
                                }
                            }

                            OutlinedTextField(
                                value = saisie,
                                onValueChange = { saisie = it },
                                modifier = Modifier.fillMaxWidth(),
                            )

                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // One chip per TypeOperation entry, in declaration order. At most
                                // one type is selected at a time.
                                TypeOperation.entries.forEach { type ->
                                    FilterChip(
                                        selected = filtreType == type,
                                        onClick = { filtreType = if (filtreType == type) null else type },
                                        label = { Text(type.name) },
                                    )
                                }
                            }
                        }
                    }

                    // Première opération cochée, mise en avant pour confirmer sa suppression.
                    val aSupprimer = if (demanderSuppression) {
                        // The search covers every day in etat.groupes, not the type-filtered list,
                        // so the chosen id ignores filtreType. The sequence stops at the first
                        // checked operation, in day order and then row order. Only that one row is
                        // asked to confirm.
                        etat.groupes.asSequence()
                            .flatMap { it.operations.asSequence() }
                            .firstOrNull(estCochee)
                            ?.id
                    } else {
                        null
                    }

                    // Filtre par type : les jours sans opération du type choisi disparaissent.
                    val groupes = if (filtreType == null) {
                        etat.groupes
                    } else {
                        // Each day is rebuilt with its own libelle and only the matching
                        // operations. For example, a day with three operations, one of the chosen
                        // type, becomes a day with one row. A day with none is dropped by
                        // mapNotNull.
                        etat.groupes.mapNotNull { jour ->
                            val operations = jour.operations.filter { it.type == filtreType }
                            // An empty operations list maps to null, so no day header is shown
                            // without rows beneath it.
                            if (operations.isEmpty()) null else GroupeJour(jour.libelle, operations)
                        }
                    }

                    // The empty-state text depends on whether a filter is active. With no filter,
                    // the list itself is empty. With a filter, only that type is missing.
                    if (groupes.isEmpty()) {
                        item {
                            Text(
                                text = if (filtreType == null) "Aucune opération pour l'instant." else "Aucune opération de ce type.",
                                style = MaterialTheme.typography.bodyLarge,
                                color = a11y.CleMiaouh,
                            )
                        }
                    }

                    // Each day adds one header item followed by its keyed operation rows, so
                    // headers and rows share a single lazy list.
                    for (jour in groupes) {
                        item {
                            EtiquetteGroupe(jour)
                        }
                        // Keys must be unique across the whole LazyColumn, because Compose rejects
                        // a key that is used twice. Operation ids must therefore be unique across
                        // all days, not just within one day.
                        items(jour.operations, key = { it.id }) { operation ->
                            LigneOperation(
                                operation = operation,
                                etat = etat,
                                cochee = estCochee(operation),
                                selectionActive = coches.isNotEmpty(),
                                confirmerSuppression = operation.id == aSupprimer,
                                onCocher = { basculer(operation) },
                                onSupprimer = { onSupprimer(operation) },
                                onAnnulerSuppression = onAnnulerSuppression,
                            )
                        }
                    }

                    // Trailing space so the last row does not sit flush against the bottom
                    // navigation.
                    item {
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }

                OngletAccueil.COMMERCE -> ReglageCommerce(
                    onBilan = onBilan,
                    onEssai = onEssai,
                    onUrssaf = onUrssaf,
                    onAide = onAide,
                    onVoirTout = onVoirTout,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                )

                OngletAccueil.SYNC -> OngletSync(
                    receptionsUrssafActives = receptionsUrssafActives,
                    onUrssaf = onUrssaf,
                    onDette = onDette,
                    onSynchroniser = onSynchroniser,
                    onExporter = onExporter,
                    onImporter = onImporter,
                    nomProprietaire = nomProprietaire,
                    derniereSync = derniereSync,
                    configurationSyncLisible = configurationSyncLisible,
                    onConfidentialite = onConfidentialite,
                    onOutre = onOutre,
                    onAnnulerSuppression = onAnnulerSuppression,
                    onSupprimer = { sig.value != null },
                    onVoirTout = onVoirTout,
                    estPremium = (outreAbonnement) != AbonnementEtat.Gratuit,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                )
            }
        }
    }
    }
}

@Composable
private fun EnTeteAccueil(
    onMenu: () -> Unit,
    modifier: Modifier = Modifier,
    modeSombreForce: Boolean? = null,
) {
    val basculerSombre = LocalBasculerSombre.current
    val a11y = LocalGezeColors.current
    Row(
        modifier = modifier.fillMaxWidth().padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = "Bonjour Miaouh.",
                style = MaterialTheme.typography.headlineSmall,
                color = a11y.CleSurface,
            )
        }
        // Interrupteur de nuit : bascule le thème.
        NuitSoleil(
            sombre = modeSombreForce ?: isSystemInDarkTheme(),
            onBasculer = basculerSombre,
        )
        // The icon's contentDescription is null, so the menu's accessible label comes from
        // libelle.
        micro(
            libelle = "Ouvrir le menu",
            geste = onMenu,
        ) {
            Icon(
                imageVector = Icons.Default.Menu,
                contentDescription = null,
                tint = a11y.CleSurface,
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
    onSolde: () -> Unit,
    onGranularité: (Granularite) -> Unit,
    onCaisse: () -> Unit,
    onSoldeMaison: () -> Unit,
    accueil: EpargneAccueil,
    onVenteComptant: (() -> Unit)?,
    peutVendre: Boolean,
    ouEstLArgent: OuEstLArgentEtat?,
    portesActives: Boolean,
    onStock: () -> Unit,
    onFacture: () -> Unit,
    onImprimerMois: () -> Unit,
    onMontrer: () -> Unit,
    onCloturer: () -> Unit,
    onScanner: () -> Unit,
    onFlux: () -> Unit,
    onReseau: () -> Unit,
    onClients: () -> Unit,
    onFournisseurs: () -> Unit,
    onEntreeParking: () -> Unit,
    onSortieParking: () -> Unit,
    onTarifsParking: () -> Unit,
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
    // Parking takes precedence over boutique: if both flags are true, the card is drawn as
    // PARKING.
    CarteDuSolde(
        état,
        if (estParking) Activite.PARKING else if (estBoutique) Activite.BOUTIQUE else Activite.PERSONNEL,
        ouEstLArgentActif,
        onSolde,
        onGranularité,
        onCaisse,
        onSoldeMaison,
        accueil.total,
        accueil.porte,
    )
    // The sell button needs both boutique mode and a callback; peutVendre is passed through for
    // the button to use.
    if (estBoutique && onVenteComptant != null) {
        BoutonVendre(peutVendre, onVenteComptant)
    }
    // The monthly entries and outflows are hidden in boutique mode and whenever the balance cannot
    // be revealed.
    if (état.peutRevelerSolde && !estBoutique) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, false) shares the width without forcing each stat to fill its half, so
            // the pair stays centred.
            StatMois("Entrées", état.entreesMois, true, état, Modifier.weight(1f, false))
            Spacer(Modifier.width(8.dp))
            StatMois("Sorties", état.sortiesMois, false, état, Modifier.weight(1f, false))
        }
    }
    if (estBoutique && ouEstLArgentActif) {
        if (ouEstLArgent != null) {
            // Only the first character of the trimmed name is kept, uppercased with Locale.ROOT so
            // the device language cannot change the letter; a blank name gives an empty string.
            // Tapping an item writes its id into filtreTexte, which filters the list below.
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
    PortesAccueil(
        estBoutique,
        portesActives,
        onStock,
        onFacture,
        onImprimerMois,
        onMontrer,
        onCloturer,
        onCaisse,
        onScanner,
        onFlux,
        onReseau,
        onClients,
        onFournisseurs,
        accueil.porte,
        estParking,
        onEntreeParking,
        onSortieParking,
        onTarifsParking,
    )
    if (dette != null) {
        BanniereRetard(dette, état, onEncaisser)
    }
    if (nbAVérifier > 0) {
        // Zero shows no banner; exactly one uses the singular text, for example 3 gives "3
        // opérations à ranger".
        BanniereAlerte(
            title = if (nbAVérifier > 1) "$nbAVérifier opérations à ranger" else "1 opération à ranger",
            sub = "Repérées dans vos SMS Moov Money / Mixx. Rien ne s'écrit sans vous.",
            cta = "Ranger", onCta = onVoirAVérifier, ton = TonAlerte.PREVIENT,
        )
    }
    // Rappel de l'essai — seulement les 10 derniers jours (décompte).
    if (essai != null && essai.reste <= 10) {
        // Also shown when reste is zero or negative, since the test is only an upper bound.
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
    BarrePeriode(état, onPériodePrec, onPériodeSuiv, onChoisirPériode)
    // Filtre Tout / Entrées / Sorties
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Exactly one segment is selected for null, ENTREE or SORTIE.
        val toutSel = filtreBanque.value == null
        Segment("Tout", toutSel, compact = true, onClick = { filtreBanque.value = null })
        val selEntrée = filtreBanque.value == TypeOperation.ENTREE
        Segment("Entrées", selEntrée, compact = true, onClick = { filtreBanque.value = TypeOperation.ENTREE })
        val selSortie = filtreBanque.value == TypeOperation.SORTIE
        Segment("Sorties", selSortie, compact = true, onClick = { filtreBanque.value = TypeOperation.SORTIE })
    }
}

@Composable
private fun LazyItemScope.itemAucuneOperation(
    c: GezeColors,
    filtreBanque: MutableState<TypeOperation?>,
) {
    val f = filtreBanque.value
    // null means no type filter (Tout). Every type other than ENTREE falls into the SORTIE
    // message.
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
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 0.dp, top = 12.dp, bottom = 2.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Parking is tested before boutique, so when both flags are set the parking doors win.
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
                // Spacers pad the row to five equal columns, so each door stays one fifth wide,
                // matching the other rows. Without peutAnalyse there are 3 doors plus 2 spacers.
                // With it there are 5 doors and no spacers.
                repeat(5 - nbSlotsReels) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
            } else
            if (boutique) {
                // Ligne 1 : portes métier de la boutique.
                PorteAccueil("Articles", surArticles, Modifier.weight(1f)) {
                    IconePorte(Or, Parchemin, modifier = Modifier.size(24.dp))
                }
                PorteAccueil("Clients", surClients, Modifier.weight(1f)) {
                    IconePorte(Or, Parchemin, modifier = Modifier.size(24.dp))
                }
                PorteAccueil("Stock", surStock, Modifier.weight(1f)) {
                    IconePorte(Or, Parchemin, modifier = Modifier.size(24.dp))
                }
                // No spacers follow in this branch. Without peutAnalyse the three doors split the
                // whole row, so each is a third wide rather than a fifth.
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
                    IconeCompte(Or, Parchemin, modifier = Modifier.size(24.dp))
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
            // The boutique first row has no Calcul door, so the calculator is offered here
            // instead.
            if (boutique) add(Triple("Calcul", surCalculatrice) { Icon(Icons.Default.Calculate, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Épargne appears only when neither boutique nor parking is set, and a null callback
            // hides it.
            if (!boutique && !parking && surEpargne != null) add(Triple("Épargne", surEpargne) { Icon(Icons.Default.Savings, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Journal seulement en boutique ou en parking.
            if ((boutique || parking) && surJournal != null) add(Triple("Journal", surJournal) { Icon(Icons.AutoMirrored.Filled.MenuBook, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Gezé Web shows in every mode whenever a callback is given. A null callback is the
            // only way to hide it.
            if (surGezeWeb != null) add(Triple("Gezé Web", surGezeWeb) { Icon(Icons.Default.Language, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Mon parking needs both the parking flag and a callback, so a parking screen given no
            // callback shows nothing here.
            if (parking && surMonParking != null) add(Triple("Mon parking", surMonParking) { Icon(Icons.Default.LocalParking, null, modifier = Modifier.size(24.dp), tint = Or) })
        }
        // An empty list skips the whole second row, including its top and bottom padding.
        if (actions.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Every action gets weight 1 and the spacers that follow fill up to five columns.
                // For example, two actions leave three spacers, so each action is one fifth wide.
                // At most three actions are added in any mode, so at least two spacers always
                // follow.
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
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clicNomme(libelle, surClic = surClic)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The fixed 56 dp disc keeps the icons of all doors the same size and aligned.
        Box(
            Modifier
                .size(56.dp)
                .clip(CircleShape)
                // Disque opaque : fond2, mêlé d'encre en thème sombre.
                .background(couleurDisquePorte(c)),
            contentAlignment = Alignment.Center,
        ) { icone() }
        Spacer(Modifier.height(6.dp))
        // With maxLines 2 and lineHeight 13 sp, the label never grows past 2 × 13 = 26 sp tall.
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
    // Only PARKING counts entries; every other activity counts sales.
    val entrees = essai.activite == Activite.PARKING
    if (essai.reste > 0) {
        // The singular form is used only when reste is exactly 1, so 1 gives "entrée" and 3 gives
        // "entrées".
        val mot = if (entrees) { if (essai.reste > 1) "entrées" else "entrée" } else { if (essai.reste > 1) "ventes" else "vente" }
        return "Il vous reste ${essai.reste} $mot d'essai"
    }
    // A reste of zero or below gives the finished phrase, and its count of 50 is fixed text that
    // is not read from essai.
    return if (entrees) "Vos 50 entrées d'essai sont faites" else "Vos 50 ventes d'essai sont faites"
}

/** Bandeau d'alerte : solde d'essai restant, ou essai terminé. */
@Composable
private fun BanniereEssai(essai: Essai) {
    // This uses the same reste > 0 threshold as phraseEssai, so the phrase and the tone always
    // agree: PREVIENT while any trial is left, ALARME after.
    if (essai.reste > 0) {
        BanniereAlerte(
            phrase = phraseEssai(essai),
            detail = "Pour continuer après l'essai, demandez votre licence : Réglages › Mon compte. Le carnet, lui, reste gratuit.",
            ton = TonAlerte.PREVIENT,
        )
    } else {
        BanniereAlerte(
            phrase = phraseEssai(essai),
            detail = "Rien n'est perdu : tout reste là, et le carnet reste gratuit. Pour continuer, il vous faut une licence.",
            ton = TonAlerte.ALARME,
        )
    }
}

/** Bandeau d'une dette en retard, avec une action pour la régler. */
@Composable
private fun BanniereRetard(ld: LigneDette, etat: AccueilEtat, onRegler: (String) -> Unit) {
    // The name falls back from the person's name to the debt's motif, then to "Dette", so the
    // banner never shows a blank name.
    val qui = ld.personneNom ?: ld.dette.motif ?: "Dette"
    BanniereAlerte(
        phrase = "Dette en retard",
        detail = "$qui · reste ${formatMontant(ld.restant, etat.devise)} · attendu le ${ld.dette.echeanceMillis?.let { libelleDate(it) } ?: ""}",
        actionLibelle = "Régler",
        onAction = { onRegler(ld.dette.id) },
    )
}

// Bouton pleine largeur : le libellé devient « Reprendre la vente » quand reprise est vrai.
@Composable
private fun BoutonVendre(reprise: Boolean, surVendre: () -> Unit) {
    // Fixed colour, not from the theme; icon and text share it.
    val contenu = Color(0xFF17140F)
    val couleur = GezeTheme.couleurs
    // One string feeds both the visible text and onClickLabel, so the spoken action always matches
    // the label.
    val texteBouton = if (reprise) "Reprendre la vente" else "Vendre"
    // Order matters: padding first keeps the outer margin outside the gold surface and the click
    // area, so the 56dp minimum applies to the button alone. Clip precedes background and
    // clickable so both fill and ripple follow the 18dp corners.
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
    val c = GezeTheme.couleurs
    // One tint colours the pill background, the icon square and the amount, so all three follow
    // the sign.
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
        // Kept to a single line so the label never wraps inside the pill.
        Text(libelle, color = c.attenue, fontSize = 12.sp, softWrap = false, maxLines = 1)
        Spacer(Modifier.width(5.dp))
        // Taille de police bornée à la place dispo.
        val montantMois = "${if (positif) "+" else "\u2212"}${formatMontant(montant, etat.devise)}"
        val mesureur = rememberTextMeasurer()
        BoxWithConstraints(contentAlignment = Alignment.CenterStart) {
            // In pixels, the same unit as the measured width the lambda below returns.
            val largeurDispo = constraints.maxWidth
            // Measuring runs again only when the amount, the available width or the measurer
            // change, not on every recomposition.
            val taille = remember(montantMois, largeurDispo, mesureur) {
                // The lambda must style the text exactly as the Text below draws it, bold with
                // tabular figures, or the measured width would not match what is shown.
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

@Composable
private fun BarrePeriode(
    etat: AccueilEtat,
    surPrec: () -> Unit,
    surSuiv: () -> Unit,
    surChoisirPeriode: (Granularite, LocalDate) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    var afficherDate by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp)
            .padding(top = 12.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipping before the click modifier keeps the ripple inside the rounded corners.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp))
                .clicNomme("Période précédente", surClic = surPrec),
            contentAlignment = Alignment.Center,
        ) { IcRetour(Modifier.size(17.dp), couleurs.encre) }
        // weight(1f) gives the title all width left between the two 34 dp buttons, keeping the
        // arrows at the edges.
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
        // Reuses the back icon turned 180° so both arrows match.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp))
                .clicNomme("Période suivante", surClic = surSuiv),
            contentAlignment = Alignment.Center,
        ) { IcRetour(Modifier.size(17.dp).rotate(180f), couleurs.encre) }
    }
    if (afficherDate) {
        // Created only while the sheet is open, so each opening starts from fresh state;
        // skipPartiallyExpanded makes it open straight to full height.
        val etatFeuille = androidx.compose.material3.rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
        )
        // Swiping or tapping outside clears the flag; otherwise the sheet would stay composed
        // after closing.
        androidx.compose.material3.ModalBottomSheet(
            onDismissRequest = { afficherDate = false },
            sheetState = etatFeuille,
            containerColor = couleurs.surface,
        ) {
            // The choice first clears the flag so the sheet leaves composition, then passes the
            // granularity and date up.
            FeuilleChoixPeriode(
                periode = etat.periode,
                titreActuel = etat.titrePeriode,
                surChoisir = { g, d ->
                    afficherDate = false
                    surChoisirPeriode(g, d)
                },
            )
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// COMPOSANTS INTERNES
// ════════════════════════════════════════════════════════════════════════════

/** Formate un montant avec séparateur de milliers */
private fun formaterMontant(montant: Long): String {
    // Negative amounts fall into the first branch and are returned unchanged, with no separator.
    val s = montant.toString()
    return when {
        montant < 1_000 -> s
        // Four digits: 4500 gives "4 500". The first digit is split off so the separator sits
        // before the last three.
        montant < 10_000 -> "${s.take(1)} ${s.drop(1)}"
        else -> {
            // Only the last three digits are split off: 12345 gives "12 345".
            val milliers = s.dropLast(3)
            val reste    = s.takeLast(3)
            "$milliers $reste"
        }
    }
}

// Convertit n'importe quelle couleur Compose en valeur ARGB 32 bits
private fun androidx.compose.ui.graphics.Color.toArgbInt(): Int {
    // Each channel is scaled to 0..255 and truncated, not rounded: 0.5 gives 127. The mask keeps
    // only the low eight bits.
    val a = (alpha * 255).toInt().toLong() and 0xFFL
    val r = (red   * 255).toInt().toLong() and 0xFFL
    val g = (green * 255).toInt().toLong() and 0xFFL
    val b = (blue  * 255).toInt().toLong() and 0xFFL
    // Shifting in Long keeps alpha in bits 24..31. The final toInt turns an opaque alpha of 0xFF
    // into a negative Int.
    return ((a shl 24) or (r shl 16) or (g shl 8) or b).toInt()
}

/** Libellé d'un groupe de jours, affiché en majuscules. */
@Composable
private fun EtiquetteGroupe(jour: GroupeJour) {
    val c = GezeTheme.couleurs
    Text(
        text       = jour.libelle.uppercase(),
        color      = c.attenue,
        fontSize   = 10.sp,
        letterSpacing = 1.5.sp,
        modifier   = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 4.dp)
    )
}

@Composable
private fun LigneOperation(op: Operation, etat: AccueilEtat, lignesNeuves: Set<String>, onClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    val isIn = op.type == TypeOperation.ENTREE
    val coul = if (isIn) couleurs.entree else couleurs.sortie
    // Résumé de passage (transport) associé à l'opération, s'il existe.
    val visuelPassage = etat.passagesParOperation[op.id]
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

    // This is the typographic minus sign, not a hyphen, so it roughly matches the width of the
    // plus.
    val signe = if (isIn) "+" else "−"
    // Modifier order matters: clip comes first so the click ripple and the surface background stay
    // inside the rounded corners, and the inner padding comes last so the content is inset within
    // the highlighted area.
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
            // The category icon is used only when no passage exists, and it falls back the same
            // way as the subtitle.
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
        // The weight takes all leftover width, so the amount on the right keeps its full size and
        // the title is the one that gets truncated.
        Column(Modifier.weight(1f)) {
            // Une ligne tient sur UNE seule ligne : au-delà c'est tronqué (…) au lieu d'être coupé.
            val designationAffichee = op.designation ?: (if (isIn) "Entrée" else "Sortie")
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
                // The debt badge appears only on operations that have a debt role.
                if (op.roleDette != null) {
                    Spacer(Modifier.width(6.dp))
                    BadgeDette(op.roleDette, op.type, coul)
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        val sep = formatMontant(op.montant, etat.devise)
        Text(text = signe + sep, color = coul, fontSize = 15.sp, fontWeight = FontWeight.Bold, style = chiffresTabulaires)
    }
}

/**
 * Pill-shaped "+ Compte" button with one spoken label for the whole row.
 */
@Composable
private fun BoutonAjouterCompte(surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Clip comes before background so the fill stays round, and padding comes after clickable so
    // the padded edge is still tappable.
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
        // One line only, so the label cannot wrap and overflow the fixed TAILLE_ENTREE height.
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

/**
 * Plain setters on the state's value.
 */
private fun MutableState<String>.definirTexte(valeur: String) { this.value = valeur }

private fun MutableState<TypeOperation>.definirOperation(valeur: TypeOperation) { this.value = valeur }
