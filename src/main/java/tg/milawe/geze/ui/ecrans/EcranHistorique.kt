/*
 * Renders a searchable, filterable history screen in Jetpack Compose. It draws everything from one
 * HistoriqueEtat and reports every filter, search, export or deletion through caller-supplied
 * callbacks, without changing the data itself. The header holds the back button, a search field
 * and a row of filter chips that scrolls sideways. Below it, a summary and export row appears only
 * while some filter is active, followed by a date-grouped list of either parking passages or
 * ordinary operations, chosen by etat.parking. Remembered flags decide which sheet or dialog is
 * open; each choice callback forwards its value and then clears its own flag, and a stored passage
 * id keeps the detail sheet open.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.ColonneExport
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PresetPeriode
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.CompteResume
import tg.milawe.geze.ui.HistoriqueEtat
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.DialoguePlage
import tg.milawe.geze.ui.composants.IcExport
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.GroupeHistorique
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.style.TextOverflow
import tg.milawe.geze.ui.composants.BadgeDette
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.heureDe
import androidx.compose.foundation.border
import kotlin.Pair
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.Fente
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.ui.libellePlage
import tg.milawe.geze.ui.libellePreset
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Turns on the OpenType "tnum" feature, so every digit takes the same width and amounts in stacked
 * rows line up column by column.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

/**
 * The screen keeps only view state: which sheets are open, search mode, the selected passage and
 * the chosen Excel columns. Filter values live in etat and change only when the caller sends back
 * a new state after a callback. The empty default lambdas and lists let callers leave out
 * printing, SMS, preview and deletion.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EcranHistorique(
    etat: HistoriqueEtat, lignesNeuves: Set<String> = emptySet(),
    peutSupprimerOperation: (Operation) -> Boolean = { false }, surSupprimerOperation: (Operation) -> Unit = {},
    surReimprimerPassage: (Passage) -> Unit = {},
    surRecuPassage: (Passage) -> Unit = {},
    surSmsPassage: ((Passage) -> Unit)? = null,
    apercuPapierPassage: (Passage) -> List<LigneRendue> = { emptyList() },
    piedApercu: (Passage) -> List<LigneRendue> = { emptyList() },
    imprimanteChoisie: Boolean = false, impressionEnCours: Boolean = false,
    suggererSwipe: Boolean = false, surSwipeEnseigne: () -> Unit = {},
    voirLesChiffres: Boolean = true,
    personnes: List<Personne>, categories: List<Categorie>, comptes: List<CompteResume>,
    boutique: Boolean = false,
    surRequete: (String) -> Unit,
    surType: (TypeOperation) -> Unit,
    surPersonne: (String?) -> Unit,
    surCategorie: (String?) -> Unit,
    surEngin: (String?) -> Unit = {},
    surCompte: (String?) -> Unit,
    surReappros: (Boolean) -> Unit,
    surPreset: (PresetPeriode) -> Unit,
    surPlage: (LocalDate, LocalDate) -> Unit,
    surReset: () -> Unit,
    patron: Boolean = true,
    surSupprimerPassage: (String) -> Unit = {},
    surExporter: () -> Unit,
    surExcel: (Set<ColonneExport>) -> Unit,
    surReleve: () -> Unit,
    surOperation: (String) -> Unit,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // Each ouvert* flag shows one sheet or dialog on its own; the choice callbacks below reset
    // them one at a time.
    var ouvertPersonnes by remember { mutableStateOf(false) }
    var ouvertCategories by remember { mutableStateOf(false) }
    var ouvertComptes by remember { mutableStateOf(false) }
    var ouvertPeriode by remember { mutableStateOf(false) }
    var ouvertPlage by remember { mutableStateOf(false) }
    var ouvertExport by remember { mutableStateOf(false) }
    // Starts with every export column checked. Because it is remembered here, unchecked columns
    // stay unchecked across closing and reopening the Excel sheet while the screen remains in
    // composition.
    var colsExport by remember { mutableStateOf(ColonneExport.entries.toSet()) }

    // Any period other than TOUT counts as a narrowing filter: it both fills the Période chip and
    // makes actifs true.
    val etendue = etat.preset != PresetPeriode.TOUT
    // actifs decides whether the count, totals, export and "Tout effacer" row is shown, and which
    // empty-state message appears. For example, a non-empty query alone, or the AUJOURDHUI preset
    // with nothing else set, is enough to make it true.
    val actifs = etat.requete.isNotEmpty() || etat.filtreType != null ||
        etat.filtrePersonneId != null || etat.filtreCategorieId != null ||
        etat.filtreCompteId != null || etat.filtreEnginId != null || etat.queReappros || etendue

    // An id that matches no known person, category or account gives null here, so that chip falls
    // back to its generic label and neutral fill even though a filter id is set.
    val nomPersonne = etat.filtrePersonneId?.let { id -> personnes.firstOrNull { it.id == id }?.nom }
    val categorie = etat.filtreCategorieId?.let { id -> categories.firstOrNull { it.id == id } }
    // The account chip is shown, and account names are given to rows, only with more than one
    // account.
    val plusieursComptes = comptes.size > 1
    val nomCompte = etat.filtreCompteId?.let { id -> comptes.firstOrNull { it.id == id }?.nom }

    // Le nom du compte n'est affiché sur chaque ligne que s'il y en a plusieurs et qu'aucun n'est filtré.
    val nomsComptes = remember(comptes, etat.filtreCompteId) {
        // An empty map makes the account lookup in sousTitreDe return null, so the account part
        // drops out of every subtitle. The remember keys also cover plusieursComptes, since it is
        // derived from comptes.
        if (plusieursComptes && etat.filtreCompteId == null) comptes.associate { it.id to it.nom } else emptyMap()
    }
    // These id-to-name maps are rebuilt only when their lists change, not on every recomposition,
    // because each operation row looks names up in them.
    val nomsPersonnes = remember(personnes) { personnes.associate { it.id to it.nom } }
    val nomsCategories = remember(categories) { categories.associate { it.id to it.nom } }

    // Only records that the user opened the search field; the field also stays visible while the
    // query is non-empty, even when this flag is false.
    var rechercheActive by remember { mutableStateOf(false) }
    // Le passage ouvert dans la feuille de détail.
    var opeReleveId by remember { mutableStateOf<String?>(null) }

    // The OR keeps the search field open whenever etat arrives with a non-empty query, even if
    // rechercheActive is still false.
    val chercher = rechercheActive || etat.requete.isNotEmpty()
    val focusRequester = remember { FocusRequester() }
    // Runs each time chercher changes, and moves focus into the field when it turns true.
    // requestFocus throws if the requester is not yet attached to a focusable node, and
    // runCatching keeps that from ending the effect with an exception.
    LaunchedEffect(chercher) {
        if (chercher)
            runCatching { focusRequester.requestFocus() }
    }

    Column(
        Modifier.fillMaxSize().background(c.fond),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // En-tête : retour, recherche et filtres.
        Bandeau(null, FIN_DU_BANDEAU) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back button: a 99 dp corner radius on a 40 dp box is clamped to a full circle,
                // so the ripple is round.
                Box(
                    Modifier.size(40.dp).clip(RoundedCornerShape(99.dp)).clickable { surRetour() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("←", color = c.encre, fontSize = 20.sp)
                }
                if (chercher) {
                    // The field is controlled: it shows etat.requete and reports each edit through
                    // surRequete, so typed text appears only once the caller puts it back into the
                    // state.
                    BasicTextField(
                        value = etat.requete,
                        onValueChange = surRequete,
                        modifier = Modifier.weight(1f).focusRequester(focusRequester),
                        singleLine = true,
                        textStyle = TextStyle(color = c.encre, fontSize = 15.sp),
                    )
                } else {
                    Text(
                        "Historique", Modifier.weight(1f),
                        color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                    )
                }
                Box(
                    Modifier.clip(RoundedCornerShape(99.dp))
                        .clickable {
                            // Closing must clear the query as well as the flag. chercher stays
                            // true while the query is non-empty, so without surRequete("") the
                            // field would not close.
                            if (chercher) {
                                surRequete("")
                                rechercheActive = false
                            } else {
                                rechercheActive = true
                            }
                        }
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                ) {
                    Text(
                        if (chercher) "Fermer" else "Chercher",
                        color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The chips scroll horizontally, so any number of engine types or extra chips fits on
            // a narrow screen.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shared rounded clip for every chip. Each chip then adds background, click and
                // padding in that order: the fill follows the rounded shape and the padding lies
                // inside the touch area.
                val puce = Modifier.clip(RoundedCornerShape(99.dp))
                // This chip only opens the period sheet; the chosen period comes back through
                // surPreset or surPlage.
                Text(
                    "Période",
                    puce.background(if (etendue) c.or else c.fond2)
                        .clickable { ouvertPeriode = true }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = if (etendue) c.fond else c.encre, fontSize = 12.sp,
                )
                // Parking mode swaps the type, person, category, account and restock chips for one
                // chip per engine type.
                if (etat.parking) {
                    etat.typesEngin.forEach { engin ->
                        val actif = etat.filtreEnginId == engin.id
                        // Tapping the active engine chip sends null, which clears the filter;
                        // tapping any other sends its id. For example, with type A filtered,
                        // tapping A clears it and tapping B switches to B.
                        Text(
                            engin.nom,
                            puce.background(if (actif) c.or else c.fond2)
                                .clickable { surEngin(if (actif) null else engin.id) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = if (actif) c.fond else c.encre, fontSize = 12.sp,
                        )
                    }
                } else {
                    TypeOperation.entries.forEach { type ->
                        val actif = etat.filtreType == type
                        // Unlike the engine chip, this always sends the tapped type and never
                        // null. Turning the type filter off on a second tap has to happen in the
                        // caller.
                        Text(
                            type.name.lowercase(),
                            puce.background(if (actif) c.or else c.fond2)
                                .clickable { surType(type) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = if (actif) c.fond else c.encre, fontSize = 12.sp,
                        )
                    }
                    // Opens the person sheet. The label and gold fill switch to the chosen name
                    // only when that id was found in personnes.
                    Text(
                        nomPersonne ?: "Personne",
                        puce.background(if (nomPersonne != null) c.or else c.fond2)
                            .clickable { ouvertPersonnes = true }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = if (nomPersonne != null) c.fond else c.encre, fontSize = 12.sp,
                    )
                    Text(
                        categorie?.nom ?: "Catégorie",
                        puce.background(if (categorie != null) c.or else c.fond2)
                            .clickable { ouvertCategories = true }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = if (categorie != null) c.fond else c.encre, fontSize = 12.sp,
                    )
                    // Hidden with a single account, matching plusieursComptes.
                    if (plusieursComptes) {
                        Text(
                            nomCompte ?: "Compte",
                            puce.background(if (nomCompte != null) c.or else c.fond2)
                                .clickable { ouvertComptes = true }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = if (nomCompte != null) c.fond else c.encre, fontSize = 12.sp,
                        )
                    }
                    // Restock chip, shown only in boutique mode. It sends the negation of the
                    // current value, so each tap flips it.
                    if (boutique) {
                        Text(
                            "Réappros",
                            puce.background(if (etat.queReappros) c.or else c.fond2)
                                .clickable { surReappros(!etat.queReappros) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = if (etat.queReappros) c.fond else c.encre, fontSize = 12.sp,
                        )
                    }
                }
            }
        }

        // navigationBarsPadding keeps the bottom of the list clear of the system navigation bar.
        Column(
            Modifier.fillMaxSize().background(c.fond).navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The summary and action rows exist only while some filter or search is active.
            if (actifs) {
                // Compte + totaux.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Count wording: 0 gives "Aucun résultat", 1 gives "1 opération" (or "1
                    // passage" in parking mode), and 3 gives "3 opérations".
                    Text(
                        if (etat.total == 0) {
                            "Aucun résultat"
                        } else {
                            "${etat.total} ${
                                if (etat.parking) (if (etat.total > 1) "passages" else "passage")
                                else (if (etat.total > 1) "opérations" else "opération")
                            }"
                        },
                        color = c.attenue,
                        fontSize = 11.sp,
                    )
                    // A total appears only when figures may be shown and it is strictly positive,
                    // so a zero side is left out entirely. The exit total is prefixed with the "−"
                    // character rather than a hyphen.
                    if (voirLesChiffres && etat.entrees > 0L) {
                        Spacer(Modifier.width(10.dp))
                        Text(
                            "+${formatMontant(etat.entrees, etat.devise)}",
                            color = c.entree, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                            maxLines = 1, style = chiffresTab,
                        )
                    }
                    if (voirLesChiffres && etat.sorties > 0L) {
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "−${formatMontant(etat.sorties, etat.devise)}",
                            color = c.sortie, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                            maxLines = 1, style = chiffresTab,
                        )
                    }
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, end = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The export buttons need results, the patron role and the non-parking list.
                    // When they are hidden, the weighted Spacer below still pushes "Tout effacer"
                    // to the right edge.
                    if (etat.total > 0 && patron && !etat.parking) {
                        // Relevé PDF, puis exports du filtre.
                        Box(
                            Modifier.clip(RoundedCornerShape(99.dp))
                                .clickable { surReleve() }
                                .padding(horizontal = 8.dp, vertical = 7.dp),
                        ) {
                            Text("PDF", color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                        // CSV export runs straight away; the Excel button instead opens the
                        // column-choice sheet first.
                        Box(
                            Modifier.clip(RoundedCornerShape(99.dp))
                                .clickable(onClickLabel = "Exporter") { surExporter() }
                                .padding(horizontal = 8.dp, vertical = 7.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                IcExport(Modifier.size(13.dp), c.or)
                                Spacer(Modifier.width(5.dp))
                                Text("CSV", color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        Box(
                            Modifier.clip(RoundedCornerShape(99.dp))
                                .clickable { ouvertExport = true }
                                .padding(horizontal = 8.dp, vertical = 7.dp),
                        ) {
                            Text("Excel", color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    Spacer(Modifier.weight(1f))
                    // Forwards a reset to the caller. It lives inside the actifs block, so it
                    // never shows when nothing is filtered.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(99.dp))
                            .clickable { surReset() }
                            .padding(horizontal = 10.dp, vertical = 7.dp),
                    ) {
                        Text(
                            "Tout effacer",
                            color = c.sortie, fontSize = 12.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // ── Liste groupée par date ──
            if (etat.total == 0) {
                // With zero results the list is replaced by a message: a hint to change words or
                // filters when filters are active, and an invitation to search otherwise.
                Text(
                    if (actifs) "Aucun résultat.\nEssayez d'autres mots ou filtres." else "Recherche dans tout votre historique.",
                    modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
                    color = c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center,
                    lineHeight = 19.sp,
                )
            } else if (etat.parking) {
                // weight(1f) gives the list all the height left below the header and summary rows.
                LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
                    // The per-engine summary card is the first item, and it is skipped when
                    // parEngin is empty.
                    if (etat.parEngin.isNotEmpty()) {
                        item {
                            TitrePk("PAR ENGIN")
                            CartePk {
                                // A divider goes before every row except the first, so n rows get
                                // n − 1 dividers.
                                etat.parEngin.forEachIndexed { i, engin ->
                                    if (i > 0) FiletPk()
                                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp),
                                        verticalAlignment = Alignment.CenterVertically) {
                                        Box(
                                            Modifier.size(32.dp).clip(RoundedCornerShape(9.dp)).background(c.fond2),
                                            contentAlignment = Alignment.Center,
                                        ) { IlEngin(engin.type.icone, 24.dp) }
                                        Spacer(Modifier.width(10.dp))
                                        Column(Modifier.weight(1f)) {
                                            // The engine name takes an "s" only when more than one
                                            // entry is counted.
                                            Text(engin.type.nom + if (engin.entrees > 1) "s" else "",
                                                color = c.encre, fontSize = 14.sp,
                                                fontWeight = FontWeight.SemiBold)
                                            // Counts are pluralised separately; for example, 1
                                            // entry and 3 exits read "1 entrée · 3 sorties".
                                            Text("${engin.entrees} entrée${if (engin.entrees > 1) "s" else ""} · ${engin.sorties} sortie${if (engin.sorties > 1) "s" else ""}",
                                                color = c.attenue, fontSize = 12.sp)
                                        }
                                        // The amount collected per engine is hidden when figures
                                        // may not be shown.
                                        if (voirLesChiffres)
                                            Text(formatMontant(engin.encaisse, etat.devise),
                                                color = c.or, fontSize = 14.sp,
                                                fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                    // Each passage is filed under the day of its latest known event. An exited
                    // passage goes under its exit day; a vehicle still inside has a null exit,
                    // taken as 0, so it goes under its entry day. groupBy keeps first-seen order
                    // for days and for passages within a day, so the display follows the order of
                    // etat.passages.
                    val groupes = etat.passages.groupBy { jourPk(maxOf(it.entreeMillis, it.sortieMillis ?: 0L)) }
                    // Each day becomes two lazy items: its heading, and one card that holds all of
                    // that day's passages.
                    groupes.forEach { (jour, lignes) ->
                        item { TitrePk(jour.uppercase()) }
                        item {
                            // Lookup by engine-type id; a passage whose type id is unknown gets a
                            // null engine.
                            val enginsParId = etat.typesEngin.associateBy { it.id }
                            CartePk {
                                lignes.forEachIndexed { i, p ->
                                    if (i > 0) FiletPk()
                                    val sorti = p.sortieMillis != null
                                    val engin = enginsParId[p.typeEnginId]
                                    // Exited passages show number, entry time, exit time and
                                    // duration; the others show number, entry time and "encore
                                    // dedans". The "?: 0L" fallbacks only satisfy the type
                                    // checker, since sorti already means the exit time is
                                    // non-null.
                                    val ligne1 = if (sorti)
                                        "${Ventes.numeroTexte(p.numero, p.prefixe)} · ${quandPk(p.entreeMillis)} → ${heurePk(
                                            p.sortieMillis ?: 0L
                                        )} · ${Tarifs.duree(p.entreeMillis, p.sortieMillis ?: 0L).texte()}"
                                    else
                                        "${Ventes.numeroTexte(p.numero, p.prefixe)} · depuis ${quandPk(p.entreeMillis)} · encore dedans"
                                    // Receives the subtitle and trailing text built here; its
                                    // trailing lambda records which passage was tapped.
                                    LignePassagePk(
                                        passage = p,
                                        engin = engin,
                                        sousTitre = ligne1,
                                        droite = when {
                                            sorti && p.sansPayer -> "sans payer"
                                            sorti -> (p.montant ?: 0L).takeIf { it > 0 }
                                                ?.let { "+${formatMontant(it, etat.devise)}" } ?: "—"
                                            p.operationId != null -> "payé à l'entrée"
                                            else -> "dedans"
                                        },
                                        droiteEntree = !sorti,
                                        droiteOr = sorti && !p.sansPayer && (p.montant ?: 0L) > 0L,
                                    ) {
                                        // Storing the id opens the passage detail sheet built at
                                        // the end of EcranHistorique.
                                        opeReleveId = p.id
                                    }
                                }
                            }
                        }
                    }
                    item { Spacer(Modifier.height(24.dp)) }
                }
            } else {
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Première opération supprimable, pour suggérer le balayage.
                    val premiereSupprimable = if (suggererSwipe) {
                        // The sequence stops at the first operation that peutSupprimerOperation
                        // accepts, scanning groups in display order. The result is null when none
                        // qualifies or when suggestions are off.
                        etat.groupes.asSequence()
                            .flatMap { it.operations.asSequence() }
                            .firstOrNull { peutSupprimerOperation(it) }?.id
                    } else null
                    // Each group produces one header item followed by one item per operation.
                    etat.groupes.forEach { groupe ->
                        item { EnteteGroupe(groupe, etat) }
                        // Keys are operation ids, so rows keep their state when the list changes.
                        // The ids must be unique across all groups, because LazyColumn rejects
                        // duplicate keys.
                        items(groupe.operations.size, key = { groupe.operations[it].id }) { i ->
                            with(
                                ContenuOperations(
                                    groupe.operations, peutSupprimerOperation, surSupprimerOperation,
                                    premiereSupprimable, surSwipeEnseigne, etat, lignesNeuves,
                                    nomsComptes, nomsPersonnes, nomsCategories, surOperation,
                                ),
                            ) { invoke(i) }
                        }
                    }
                    item { Spacer(Modifier.height(24.dp)) }
                }
            }
        }
    }

    // ── Feuilles de période et de filtres ──
    if (ouvertPeriode) {
        // Choosing a preset forwards it and closes the sheet. Choosing custom dates closes this
        // sheet first and then opens the date-range dialog, so the two are never shown together.
        SheetPeriode(
            etat.preset, etat.plage,
            { surPreset(it); ouvertPeriode = false },
            { ouvertPeriode = false; ouvertPlage = true },
            { ouvertPeriode = false },
        )
    }

    if (ouvertPlage) {
        // The dialog starts from the current range and closes itself after forwarding the start
        // and end dates.
        DialoguePlage(etat.plage, { debut, fin -> surPlage(debut, fin); ouvertPlage = false },
            { ouvertPlage = false })
    }

    // ── Feuille d'export Excel : choix des colonnes ──
    if (ouvertExport) {
        // skipPartiallyExpanded opens the sheet fully at once instead of stopping halfway.
        ModalBottomSheet(
            onDismissRequest = { ouvertExport = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = c.surface,
        ) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
                Text("Colonnes à exporter", color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // One row per column in enum order. The whole row is the click target;
                // Checkbox(cochee, null) only displays the state and handles no clicks of its own.
                ColonneExport.entries.forEach { colonne ->
                    val cochee = colonne in colsExport
                    Row(
                        Modifier.fillMaxWidth()
                            .clickable { colsExport = if (cochee) colsExport - colonne else colsExport + colonne }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(cochee, null)
                        // Shows the enum constant's name as the label.
                        Text(colonne.name, color = c.encre, fontSize = 14.sp)
                    }
                }
                Spacer(Modifier.height(12.dp))
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.or)
                        .clickable(enabled = colsExport.isNotEmpty()) {
                            surExcel(colsExport)
                            ouvertExport = false
                        }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Exporter", color = c.fond, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // All three filter sheets share SheetChoix. Only categories pass an icon map; people and
    // accounts rely on the puce fallback in SheetChoixContenu.
    if (ouvertPersonnes) {
        SheetChoix(
            "Filtrer par personne",
            personnes.map { it.id to it.nom },
            etat.filtrePersonneId, "Toutes les personnes", Puce.PERSONNE,
            { surPersonne(it); ouvertPersonnes = false }, { ouvertPersonnes = false },
        )
    }
    if (ouvertCategories) {
        SheetChoix(
            "Filtrer par catégorie",
            categories.map { it.id to it.nom },
            etat.filtreCategorieId, "Toutes les catégories", Puce.CATEGORIE,
            { surCategorie(it); ouvertCategories = false }, { ouvertCategories = false },
            categories.associate { it.id to it.icone },
        )
    }
    if (ouvertComptes) {
        SheetChoix(
            "Filtrer par compte",
            comptes.map { it.id to it.nom },
            etat.filtreCompteId, "Tous les comptes", Puce.COMPTE,
            { surCompte(it); ouvertComptes = false }, { ouvertComptes = false },
        )
    }

    // ── Détail d'un passage ──
    val p = opeReleveId?.let { id -> etat.passages.firstOrNull { it.id == id } }
    // The sheet shows only while the stored id still names a passage in etat.passages. If that
    // passage leaves the list, the sheet disappears even though opeReleveId keeps its value.
    if (p != null) {
        // An unknown engine type falls back to the label "Engin" and the "voiture" icon.
        val engin = etat.typesEngin.firstOrNull { it.id == p.typeEnginId }
        // A passage still inside has no exit time, so its duration is measured up to its entry
        // time instead.
        val sortie = p.sortieMillis ?: p.entreeMillis
        val passage = ResumePassage(
            passageId = p.id,
            engin = engin?.nom ?: "Engin", icone = engin?.icone ?: "voiture",
            plaque = p.plaque, plaqueRemorque = p.plaqueRemorque, couleur = p.couleur,
            numeroTexte = Ventes.numeroTexte(p.numero, p.prefixe),
            entreeMillis = p.entreeMillis, sortieMillis = p.sortieMillis,
            duree = Tarifs.duree(p.entreeMillis, sortie).texte(),
            montant = p.montant, sansPayer = p.sansPayer,
        )
        // Stays null when the caller gave no SMS action. Otherwise sending also clears
        // opeReleveId, closing the sheet, as the reprint and receipt actions below do.
        val surSms = surSmsPassage?.let { envoyer -> { envoyer(p); opeReleveId = null } }
        // Preview and footer lines are recomputed only when the passage id or its modifieLe
        // changes, not on every recomposition.
        val apercu = remember(p.id, p.modifieLe) { apercuPapierPassage(p) }
        val pied = remember(p.id, p.modifieLe) { piedApercu(p) }
        // Deletion is offered only to the patron; null means no delete action. Deleting here does
        // not clear opeReleveId, so the sheet stays open while the passage remains in
        // etat.passages.
        val surSupprimer: (() -> Unit)? = if (patron) ({ surSupprimerPassage(p.id) }) else null
        FeuillePassage(
            passage, etat.devise,
            { surReimprimerPassage(p); opeReleveId = null },
            { surRecuPassage(p); opeReleveId = null },
            surSms, imprimanteChoisie, impressionEnCours, apercu, pied,
            surSupprimer = surSupprimer,
            surFermer = { opeReleveId = null },
        )
    }
}

private val FIN_DU_BANDEAU = 8.dp

/**
 * Fixed order of the preset rows in the period sheet. PERSONNALISE is left out because it gets its
 * own row, which shows the chosen range.
 */
private val PRESETS_PERIODE = listOf(
    PresetPeriode.TOUT, PresetPeriode.AUJOURDHUI, PresetPeriode.SEPT_JOURS,
    PresetPeriode.TRENTE_JOURS, PresetPeriode.CE_MOIS, PresetPeriode.MOIS_DERNIER,
    PresetPeriode.CETTE_ANNEE,
)

/**
 * Toggle helper: passes null when the type filter already holds ENTREE, and ENTREE otherwise. For
 * example, with SORTIE or no type filtered, it passes ENTREE.
 */
private fun filtreEntree(function: (Any?) -> Unit, etat: HistoriqueEtat) { if (etat.filtreType == TypeOperation.ENTREE) function(null) else function(TypeOperation.ENTREE) }

/**
 * Same toggle for SORTIE: null when SORTIE is already filtered, SORTIE otherwise.
 */
private fun filtreSortie(function: (Any?) -> Unit, etat: HistoriqueEtat) { if (etat.filtreType == TypeOperation.SORTIE) function(null) else function(TypeOperation.SORTIE) }

/**
 * Passes the negation of queReappros, so true becomes false and false becomes true.
 */
private fun filtreReappros(function: (Any?) -> Unit, etat: HistoriqueEtat) { function(!etat.queReappros) }

/**
 * Same toggle on engine ids: null when this engine is already filtered, its id otherwise.
 */
private fun filtreEngin(function: (Any?) -> Unit, etat: HistoriqueEtat, engin: TypeEngin) { if (etat.filtreEnginId == engin.id) function(null) else function(engin.id) }

/** Feuille d'export Excel : on choisit les colonnes du classeur. */
@Composable
private fun ColumnScope.ContenuExport(c: GezeColors, function: (Set<ColonneExport>) -> Unit, state: MutableState<Set<ColonneExport>>, state1: MutableState<Boolean>) {
    // state holds the checked columns and state1 the sheet's open flag; every read and write goes
    // through lireColonnes, toggleColonne and validerSelection. The column scrolls vertically, so
    // a long column list stays reachable.
    Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp).verticalScroll(rememberScrollState())) {
        Text("Colonnes du classeur Excel", color = c.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Text(
            "Cochez ce que votre fichier doit montrer. L'ordre des colonnes ne bouge pas, et les totaux suivent les colonnes gardées.",
            color = c.attenue, fontSize = 11.sp, lineHeight = 15.sp,
            modifier = Modifier.padding(top = 2.dp, bottom = 8.dp)
        )
        // Rows follow enum declaration order whatever is checked, and each row reads its checked
        // state afresh from state.
        ColonneExport.values().forEach { colonne ->
            val coche = lireColonnes(state).contains(colonne)
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clickable { toggleColonne(coche, colonne, state) }
                    .padding(horizontal = 4.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A checked column is drawn in bold and followed by a check mark.
                Text(colonne.titre, Modifier.weight(1f), color = c.encre, fontSize = 15.sp, fontWeight = if (coche) FontWeight.Bold else FontWeight.Normal)
                if (coche) IcCoche(Modifier.size(16.dp), c.or)
            }
        }
        Spacer(Modifier.height(14.dp))
        // With no column chosen, the button turns grey and ignores clicks, so validerSelection is
        // only ever called with at least one column.
        val vide = lireColonnes(state).isEmpty()
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(15.dp))
                .background(if (vide) c.ligne else if (c.sombre) c.or else c.encre)
                .clickable(enabled = !vide) { validerSelection(function, state, state1) }
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Envoyer le classeur",
                color = if (vide) c.attenue else if (c.sombre) c.fond else Color.White,
                fontSize = 15.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

/** En-tête d'un groupe de l'historique : mois éventuel, libellé, nombre d'opérations et solde net. */
@Composable
private fun EnteteGroupe(historique: GroupeHistorique, etat: HistoriqueEtat) {
        // Group header: an optional month banner, then the group label with its operation count
        // and net amount.
        val c = GezeTheme.couleurs
        // Cartouche « mois » suivi d'un trait qui occupe le reste de la largeur.
        if (historique.mois != null) {
            // The month banner is drawn only when mois is non-null.
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    historique.mois,
                    color = c.or,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.4.sp,
                )
                Spacer(Modifier.width(10.dp))
                // weight(1f) makes the 1 dp rule fill whatever width remains after the month text.
                Box(Modifier.weight(1f).height(1.dp).background(c.ligne))
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // For example, libelle "Hier" with 4 operations reads "HIER  ·  4".
            Text(
                historique.libelle.uppercase() + "  ·  ${historique.operations.size}",
                modifier = Modifier.weight(1f),
                color = c.attenue,
                fontSize = 10.sp,
                letterSpacing = 1.sp,
            )
            // The net amount is hidden while amounts are masked.
            if (!etat.masque) {
                Text(
                    (if (historique.net >= 0) "+" else "") + formatMontant(historique.net, etat.devise),
                    color = if (historique.net >= 0) c.entree else c.sortie,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = chiffresTab,
                )
            }
        }
    }

/** Ligne secondaire d'une opération : passage (titre et durée), personne, catégorie et
 * compte, séparés par un point médian ; null quand il n'y a rien à afficher. */
internal fun sousTitreDe(
    op: Operation,
    nomsPersonnes: Map<String, String>,
    nomsCategories: Map<String, String>,
    nomsComptes: Map<String, String>,
    passage: ResumePassage? = null,
): String? {
    // Each part is null when absent: no passage, no person or category id, an id missing from its
    // map, or an account missing from nomsComptes. Example: no passage, a known person, an unknown
    // category and an empty account map leave only the person's name.
    val parties = listOfNotNull(
        passage?.let { "${it.titre} · ${it.duree}" },
        op.personneId?.let { nomsPersonnes[it] },
        op.categorieId?.let { nomsCategories[it] },
        nomsComptes[op.compteId],
    )
    // Parts are joined with "  ·  ". With no part at all the result is null, and LigneResultat
    // then skips the subtitle.
    return parties.takeIf { it.isNotEmpty() }?.joinToString("  ·  ")
}

// Retire la colonne si elle est cochée, l'ajoute sinon.
internal fun toggleColonne(
    update: Boolean,
    c: ColonneExport,
    colonnes: MutableState<Set<ColonneExport>>,
) {
    // update is the current checked state: true removes c and false adds it. Each change writes a
    // new set, so the MutableState sees a different value and recomposition follows.
    val s = lireColonnes(colonnes)
    ecrireColonnes(colonnes, if (update) s - c else s + c)
}

internal fun validerSelection(
    onExporterColonnes: (Set<ColonneExport>) -> Unit,
    colonnes: MutableState<Set<ColonneExport>>,
    dialogueColonnes: MutableState<Boolean>,
) {
    // Exports first, then closes the sheet by setting the flag to false.
    onExporterColonnes(lireColonnes(colonnes))
    setFlag(dialogueColonnes, false)
}

private fun lireColonnes(colonnes: MutableState<Set<ColonneExport>>): Set<ColonneExport> = colonnes.value

private fun ecrireColonnes(colonnes: MutableState<Set<ColonneExport>>, s: Set<ColonneExport>) {
    colonnes.value = s
}

private fun setFlag(flag: MutableState<Boolean>, valeur: Boolean) {
    flag.value = valeur
}

internal fun selectionnerPassage(onModifierPassage: (String) -> Unit, passage: Passage) {
    // Forwards only the passage id.
    onModifierPassage(passage.id)
}

/** Chiffres alignés. */
private val ChiffresTab = TextStyle(fontFeatureSettings = "tnum")

@Composable
internal fun LigneResultat(
    operation: Operation,
    etat: HistoriqueEtat,
    lignesNeuves: Set<String>,
    nomCompte: String?,
    sousTitre: String?,
    onClic: () -> Unit,
) {
    // Colour follows the type: ENTREE uses the entry colour, and every other type the exit colour.
    val couleurs = GezeTheme.couleurs
    val entree = operation.type === TypeOperation.ENTREE
    val couleur = if (entree) couleurs.entree else couleurs.sortie
    // Modifier order matters. The outer padding comes first, so the gap between cards is not
    // clickable. The clip comes before click and background, so the ripple and fill follow the 16
    // dp corners. The inner padding comes last, so it lies inside the touch area.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp) // 8 dp entre deux cartes
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClic() } // toute la carte est cliquable
            .background(couleurs.surface)
            .surbrillanceNouveaute(operation.id, lignesNeuves)
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // pictogramme — engin / sinon icône de catégorie / sinon personne / sinon signe +/−
        Box(
            modifier = Modifier.size(42.dp).clip(CircleShape).background(couleur.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            // iconeCat is null when the operation has no category or its category has no entry in
            // etat.iconesCat; psg is the passage linked to this operation id, if any.
            val iconeCat = operation.categorieId?.let { etat.iconesCat[it] }
            val psg = etat.passagesParOperation[operation.id]
            when {
                psg != null -> IlEngin(psg.icone, 28.dp)
                iconeCat != null -> IcCategorie(iconeCat, Modifier.size(22.dp), couleur)
                operation.personneId != null -> IcPersonne(Modifier.size(21.dp), couleur)
                else -> Text(if (entree) "+" else "−", color = couleur, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        Spacer(Modifier.width(11.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = operation.designation ?: if (entree) "Entrée" else "Sortie",
                color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // The second line is laid out only when there is a subtitle or a debt role.
            if (sousTitre != null || operation.roleDette != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    sousTitre?.let {
                        // weight(1f, fill = false) lets a long subtitle shrink and end in an
                        // ellipsis, leaving room for the debt badge, while a short subtitle keeps
                        // its natural width.
                        Text(
                            it, modifier = Modifier.weight(1f, fill = false),
                            color = couleurs.attenue, fontSize = 11.sp, overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    operation.roleDette?.let { role ->
                        if (sousTitre != null) Spacer(Modifier.width(6.dp))
                        BadgeDette(role, operation.type, couleur)
                    }
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // In masked mode, slots are drawn instead of the amount, using fentesPour's result for
            // this amount and currency.
            if (etat.masque) MasqueFentes(couleur, 14.dp, fentesPour(operation.montant, etat.devise))
            else Text(
                "${if (entree) "+" else "−"}${formatMontant(operation.montant, etat.devise)}",
                color = couleur, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                style = ChiffresTab,
            )
            // The time of the operation sits under the amount, also with aligned digits.
            Text(
                heureDe(operation.dateMillis),
                modifier = Modifier.padding(top = 1.dp), color = couleurs.attenue, fontSize = 10.5.sp,
                maxLines = 1, style = ChiffresTab,
            )
        }
    }
}

/** Chip de filtre : fond de couleur quand actif.
 *  [surBandeau] = vrai quand le chip est posé sur le bandeau : fond transparent,
 *  contour et texte pris dans les couleurs de carte. */
@Composable
internal fun ChipFiltre(
    texte: String,
    actif: Boolean,
    couleur: Color,
    calendrier: Boolean = false,
    surBandeau: Boolean = false,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The background is transparent on the banner and the surface colour elsewhere; an active chip
    // overrides it with couleur.
    val fond = if (surBandeau) Color.Transparent else couleurs.surface
    // Sur le bandeau en thème sombre : bord et texte dorés ; sinon couleurs de carte
    // sur le bandeau, couleurs classiques ailleurs.
    val sombreBandeau = surBandeau && couleurs.sombre
    // Examples: inactive on the banner in the dark theme gives a carteOr border at 40 % alpha and
    // carteOr text; inactive off the banner gives a ligne border and attenue text. Active chips
    // always take couleur for fill and border, with blocPlein text.
    val bordure = when {
        sombreBandeau -> couleurs.carteOr.copy(alpha = 0.4f)
        surBandeau -> couleurs.carteLigne
        else -> couleurs.ligne
    }
    val attenue = when {
        sombreBandeau -> couleurs.carteOr
        surBandeau -> couleurs.carteAttenue
        else -> couleurs.attenue
    }
    val contenu = if (actif) couleurs.blocPlein else attenue
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(99.dp))
            // Actif : plein ; inactif : fond du bandeau (transparent) ou surface classique.
            .background(if (actif) couleur else fond)
            .border(1.dp, if (actif) couleur else bordure, RoundedCornerShape(99.dp))
            .clickable(onClickLabel = "Choisir la date") { surClic() }
            .padding(horizontal = 13.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The optional calendar icon takes the same tint as the chip text.
        if (calendrier) {
            // Icône calendrier, teintée comme le texte du chip.
            IcCalendrier(
                modifier = Modifier.size(14.dp),
                couleur = contenu,
            )
            Spacer(Modifier.width(6.dp))
        }
        Text(texte, color = contenu, fontSize = 13.sp, fontWeight = if (actif) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/**
 * Bottom sheet de sélection parmi [options] ; [surFermer] est appelé à la fermeture.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetChoix(
    titre: String,
    options: List<Pair<String, String>>,
    selection: String?,
    libelleTous: String,
    puce: Puce,
    surChoix: (String?) -> Unit,
    surFermer: () -> Unit,
    icones: Map<String, String> = emptyMap(),  // valeur -> code d'icône
) {
    val couleurs = GezeTheme.couleurs
    // skipPartiallyExpanded opens the sheet fully at once.
    val etat = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    androidx.compose.material3.ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = etat,
        containerColor = couleurs.surface,
    ) {
        // Arguments are reordered into SheetChoixContenu's order: libelleTous becomes labelAucun
        // and icones becomes pictos.
        SheetChoixContenu(couleurs, titre, libelleTous, options, selection, icones, surChoix, puce)
    }
}

// Content of the bottom sheet that lists the options to choose from.
@Composable
internal fun SheetChoixContenu(
    c: GezeColors,
    titre: String,
    labelAucun: String,
    options: List<Pair<String, String>>,
    courant: String?,
    pictos: Map<String, String>,
    onChoisir: (String?) -> Unit,
    puce: Puce,
) {
    // Scrolls vertically, so long lists of people, categories or accounts stay reachable.
    Column(
        Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Text(titre, color = c.encre, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
            fontSize = 19.sp, modifier = Modifier.padding(bottom = 8.dp))

        // Ligne « aucun »
        val rienActif = courant == null
        // This first row always clears the filter by passing null, and it carries the check mark
        // when nothing is selected.
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable { onChoisir(null) }
                .padding(horizontal = 4.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(labelAucun, color = c.encre, fontSize = 15.sp,
                fontWeight = if (rienActif) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f))
            if (rienActif) IcCoche(Modifier.size(16.dp), c.or)
        }
        options.forEach { (cle, lib) ->
            val actif = cle == courant
            // Each option passes its key, and it is checked when its key equals courant.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clicNomme("Choisir la catégorie") { onChoisir(cle) }
                    .padding(horizontal = 4.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without a category icon, accounts show a slot and people a person icon.
                val nomIc = pictos[cle]
                val tint = if (actif) c.or else c.attenue
                // Any puce other than COMPTE that has no icon, CATEGORIE included, gets the person
                // icon.
                if (nomIc != null) {
                    IcCategorie(nomIc, Modifier.size(20.dp), tint)
                } else if (puce == Puce.COMPTE) {
                    Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
                        Fente(Modifier.size(10.dp, 20.dp), tint)
                    }
                } else {
                    IcPersonne(Modifier.size(20.dp), tint)
                }
                Spacer(Modifier.width(10.dp))
                Text(lib, color = c.encre, fontSize = 15.sp,
                    fontWeight = if (actif) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.weight(1f))
                if (actif) IcCoche(Modifier.size(16.dp), c.or)
            }
        }
    }
}

/** Volet de choix de la période : présets prédéfinis ou plage de dates personnalisée. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetPeriode(
    presetActuel: PresetPeriode,
    plageActuelle: PlageDates,
    surPreset: (PresetPeriode) -> Unit,
    surPersonnalise: () -> Unit,
    surFermer: () -> Unit,
) {
    // Lists the fixed presets and then the custom-range row; each row reports the choice and
    // leaves closing to the caller's callbacks.
    val couleurs = GezeTheme.couleurs
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = couleurs.surface,
    ) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp).verticalScroll(rememberScrollState())) {
            Text(
                "Période",
                color = couleurs.encre,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                fontSize = 19.sp,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            // Each preset row is checked when it equals the current preset; tapping forwards the
            // preset even if it is already selected.
            PRESETS_PERIODE.forEach { p ->
                LignePeriode(libellePreset(p), presetActuel == p) { surPreset(p) }
            }
            // A 1 dp divider separates the presets from the custom-range row, which is drawn with
            // the calendar icon.
            Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).height(1.dp).background(couleurs.ligne))
            // La ligne personnalisée affiche la plage choisie lorsqu'elle est active.
            LignePeriode(
                if (presetActuel == PresetPeriode.PERSONNALISE) libellePlage(plageActuelle) else "Dates personnalisées…",
                presetActuel == PresetPeriode.PERSONNALISE,
                true,
                surPersonnalise,
            )
        }
    }
}

/** Étiquette d'un groupe de date : « Aujourd'hui » / « Hier » / « 12/5 ». */
fun jourPk(millis: Long): String = when (ecartJoursPk(millis)) {
    // A result of 0 or 1 from ecartJoursPk picks a word; any other value, negative ones included,
    // falls through to a numeric day/month label.
    0 -> "Aujourd'hui"
    1 -> "Hier"
    else -> {
        // Month.ordinal counts from 0, hence the + 1. The date is read in the device's current
        // time zone and is not zero-padded, so 5 March shows "5/3" and 12 May shows "12/5".
        val date = Instant.fromEpochMilliseconds(millis)
            .toLocalDateTime(TimeZone.currentSystemDefault())
        "${date.day}/${date.month.ordinal + 1}"
    }
}

/** Ligne cliquable du panneau de période, cochée quand elle est choisie. */
@Composable
private fun LignePeriode(
    texte: String,
    choisi: Boolean,
    calendrier: Boolean = false,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The whole row is the click target, and the ripple is clipped to 12 dp corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                onClick = { surClic() }, onClickLabel = "Choisir la date",
            )
            .padding(vertical = 12.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Picto calendrier devant la ligne de choix par date.
        if (calendrier) {
            // The calendar icon turns gold when its row is the chosen one and stays muted
            // otherwise.
            IcCalendrier(
                Modifier.size(18.dp),
                if (choisi) couleurs.or else couleurs.attenue,
            )
            Spacer(Modifier.width(10.dp))
        }
        Text(
            texte,
            Modifier.weight(1f),
            color = couleurs.encre,
            fontSize = 15.sp,
            fontWeight = if (choisi) FontWeight.Bold else FontWeight.Normal,
        )
        // The chosen row gets a gold check mark at its right end, after the weighted label.
        if (choisi) {
            IcCoche(Modifier.size(16.dp), couleurs.or)
        }
    }
}
