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
