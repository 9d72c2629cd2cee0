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

/**
 * Tabular figures give every digit the same width, so totals and amounts line up from one row to
 * the next.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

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
    var ouvertPersonnes by remember { mutableStateOf(false) }
    var ouvertCategories by remember { mutableStateOf(false) }
    var ouvertComptes by remember { mutableStateOf(false) }
    var ouvertPeriode by remember { mutableStateOf(false) }
    var ouvertPlage by remember { mutableStateOf(false) }
    var ouvertExport by remember { mutableStateOf(false) }
    var colsExport by remember { mutableStateOf(ColonneExport.entries.toSet()) }

    // Any preset other than TOUT counts as an active filter. It also turns the Période chip gold.
    val etendue = etat.preset != PresetPeriode.TOUT
    // When this is true, the count, the totals and the action row appear above the list. It also
    // changes the empty-list message.
    val actifs = etat.requete.isNotEmpty() || etat.filtreType != null ||
        etat.filtrePersonneId != null || etat.filtreCategorieId != null ||
        etat.filtreCompteId != null || etat.queReappros || etendue

    // An id missing from the list gives null here, so the chip shows its placeholder label as if
    // no filter were set.
    val nomPersonne = etat.filtrePersonneId?.let { id -> personnes.firstOrNull { it.id == id }?.nom }
    val categorie = etat.filtreCategorieId?.let { id -> categories.firstOrNull { it.id == id } }
    val plusieursComptes = comptes.size > 1
    val nomCompte = etat.filtreCompteId?.let { id -> comptes.firstOrNull { it.id == id }?.nom }

    // Le nom du compte n'est affiché sur chaque ligne que s'il y en a plusieurs et qu'aucun n'est filtré.
    val nomsComptes = remember(comptes, etat.filtreCompteId) {
        // plusieursComptes comes from comptes, so the two remember keys cover every input. With
        // one account, or with one account filtered, the map is empty and rows show no account
        // name.
        if (plusieursComptes && etat.filtreCompteId == null) comptes.associate { it.id to it.nom } else emptyMap()
    }
    // Rebuilt only when the list instance changes, not on every recomposition.
    val nomsPersonnes = remember(personnes) { personnes.associate { it.id to it.nom } }
    val nomsCategories = remember(categories) { categories.associate { it.id to it.nom } }

    var rechercheActive by remember { mutableStateOf(false) }
    // Le passage ouvert dans la feuille de détail.
    var opeReleveId by remember { mutableStateOf<String?>(null) }

    // The field stays open while the query is non-empty, even if rechercheActive is false. Closing
    // the search must clear the query as well as the flag.
    val chercher = rechercheActive || etat.requete.isNotEmpty()
    val focusRequester = remember { FocusRequester() }
    // Keyed on chercher, so focus is requested once each time the field appears. requestFocus
    // throws if the requester is not attached to a composed node yet. runCatching keeps the effect
    // from failing and leaves the field unfocused.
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
                Box(
                    Modifier.size(40.dp).clip(RoundedCornerShape(99.dp)).clickable { surRetour() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("←", color = c.encre, fontSize = 20.sp)
                }
                if (chercher) {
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
                            // Clearing the query comes first. If only the flag were reset, a
                            // non-empty query would keep chercher true and the field open.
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
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shared clip for the chips. Each chip chains background, then clickable, then
                // padding, so the fill is rounded and the tap area includes the padding.
                val puce = Modifier.clip(RoundedCornerShape(99.dp))
                Text(
                    "Période",
                    puce.background(if (etendue) c.or else c.fond2)
                        .clickable { ouvertPeriode = true }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = if (etendue) c.fond else c.encre, fontSize = 12.sp,
                )
                // Parking mode replaces the type, person, category, account and restock chips with
                // one chip per engine type.
                if (etat.parking) {
                    etat.typesEngin.forEach { engin ->
                        Text(
                            engin.nom,
                            puce.background(c.fond2)
                                .clickable { surEngin(engin.id) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = c.encre, fontSize = 12.sp,
                        )
                    }
                } else {
                    // One chip per TypeOperation, lit when it equals the current filter. Any
                    // clearing of the filter happens in surType.
                    TypeOperation.entries.forEach { type ->
                        val actif = etat.filtreType == type
                        Text(
                            type.name.lowercase(),
                            puce.background(if (actif) c.or else c.fond2)
                                .clickable { surType(type) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = if (actif) c.fond else c.encre, fontSize = 12.sp,
                        )
                    }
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
                    // The account chip appears only when there is more than one account.
                    if (plusieursComptes) {
                        Text(
                            nomCompte ?: "Compte",
                            puce.background(if (nomCompte != null) c.or else c.fond2)
                                .clickable { ouvertComptes = true }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            color = if (nomCompte != null) c.fond else c.encre, fontSize = 12.sp,
                        )
                    }
                    // The restock chip appears only in shop mode. Each tap sends the opposite of
                    // the current value.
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

        Column(
            Modifier.fillMaxSize().background(c.fond).navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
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
                    // Zero is handled first, so the plural test only separates 1 from larger
                    // counts.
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
                    // Amounts are hidden when figures are masked and skipped when zero. Money out
                    // is prefixed with a minus sign, not a hyphen.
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
                    // The PDF, CSV and Excel actions need at least one result and the patron role,
                    // and never appear in parking mode.
                    if (etat.total > 0 && patron && !etat.parking) {
                        // Relevé PDF, puis exports du filtre.
                        Box(
                            Modifier.clip(RoundedCornerShape(99.dp))
                                .clickable { surReleve() }
                                .padding(horizontal = 8.dp, vertical = 7.dp),
                        ) {
                            Text("PDF", color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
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
                    // The weight pushes "Tout effacer" to the right edge whether or not the export
                    // actions are shown.
                    Spacer(Modifier.weight(1f))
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
                // With no filter active, an empty list invites a search; otherwise it suggests
                // changing the filters.
                Text(
                    if (actifs) "Aucun résultat.\nEssayez d'autres mots ou filtres." else "Recherche dans tout votre historique.",
                    modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
                    color = c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center,
                    lineHeight = 19.sp,
                )
            } else if (etat.parking) {
                LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
                    // The per-engine summary card is left out when the summary is empty.
                    if (etat.parEngin.isNotEmpty()) {
                        item {
                            TitrePk("PAR ENGIN")
                            CartePk {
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
                                            // A plain "s" is added when an engine type has more
                                            // than one entry.
                                            Text(engin.type.nom + if (engin.entrees > 1) "s" else "",
                                                color = c.encre, fontSize = 14.sp,
                                                fontWeight = FontWeight.SemiBold)
                                            Text("${engin.entrees} entrée${if (engin.entrees > 1) "s" else ""} · ${engin.sorties} sortie${if (engin.sorties > 1) "s" else ""}",
                                                color = c.attenue, fontSize = 12.sp)
                                        }
                                        if (voirLesChiffres)
                                            Text(formatMontant(engin.encaisse, etat.devise),
                                                color = c.or, fontSize = 14.sp,
                                                fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                    // A passage is filed under the day of its later timestamp. One still inside
                    // has no exit, so 0 makes its entry time win. Example: in at 23:50 on day 1
                    // and out at 00:20 on day 2 puts it under day 2. groupBy keeps the first-seen
                    // order of keys, so day order follows etat.passages.
                    val groupes = etat.passages.groupBy { jourPk(maxOf(it.entreeMillis, it.sortieMillis ?: 0L)) }
                    groupes.forEach { (jour, lignes) ->
                        item { TitrePk(jour.uppercase()) }
                        item {
                            // Built inside the item, so the lookup is rebuilt each time a day card
                            // composes.
                            val enginsParId = etat.typesEngin.associateBy { it.id }
                            CartePk {
                                lignes.forEachIndexed { i, p ->
                                    if (i > 0) FiletPk()
                                    val sorti = p.sortieMillis != null
                                    val engin = enginsParId[p.typeEnginId]
                                    // sorti is true in this branch, so the `?: 0L` fallbacks never
                                    // apply.
                                    val ligne1 = if (sorti)
                                        "${Ventes.numeroTexte(p.numero, p.prefixe)} · ${quandPk(p.entreeMillis)} → ${heurePk(
                                            p.sortieMillis ?: 0L
                                        )} · ${Tarifs.duree(p.entreeMillis, p.sortieMillis ?: 0L).texte()}"
                                    else
                                        "${Ventes.numeroTexte(p.numero, p.prefixe)} · depuis ${quandPk(p.entreeMillis)} · encore dedans"
                                    LignePassagePk(
                                        passage = p,
                                        engin = engin,
                                        ligne1 = ligne1,
                                        prix = when {
                                            sorti && p.sansPayer -> "sans payer"
                                            sorti -> (p.montant ?: 0L).takeIf { it > 0 }
                                                ?.let { "+${formatMontant(it, etat.devise)}" } ?: "—"
                                            p.operationId != null -> "payé à l'entrée"
                                            else -> "dedans"
                                        },
                                        prixVert = !sorti,
                                        benefice = sorti && !p.sansPayer && (p.montant ?: 0L) > 0L,
                                    ) {
                                        // Opens the detail sheet, which looks the passage up again
                                        // by id in the current list.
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
                        etat.groupes.asSequence()
                            .flatMap { it.operations.asSequence() }
                            .firstOrNull { peutSupprimerOperation(it) }?.id
                    } else null
                    etat.groupes.forEach { groupe ->
                        item { EnteteGroupe(groupe, etat) }
                        // Keys must be unique across every group in this LazyColumn, since a
                        // duplicate key throws. They let row state follow an operation when the
                        // list changes.
                        items(groupe.operations, key = { it.id }) { op ->
                            LigneOperation(
                                operation = op,
                                etat = etat,
                                neuve = op.id in lignesNeuves,
                                nomsComptes = nomsComptes,
                                nomsPersonnes = nomsPersonnes,
                                nomsCategories = nomsCategories,
                                peutSupprimer = peutSupprimerOperation(op),
                                surSupprimer = { surSupprimerOperation(op) },
                                suggererSwipe = op.id == premiereSupprimable,
                                surSwipeEnseigne = surSwipeEnseigne,
                                surClic = { surOperation(op.id) },
                            )
                        }
                    }
                    item { Spacer(Modifier.height(24.dp)) }
                }
            }
        }
    }

    // ── Feuilles de période et de filtres ──
    if (ouvertPeriode) {
        // Choosing a preset applies it and closes the sheet. Asking for a custom range closes this
        // sheet and opens the date dialog instead.
        SheetPeriode(
            etat.preset, etat.plage,
            { surPreset(it); ouvertPeriode = false },
            { ouvertPeriode = false; ouvertPlage = true },
            { ouvertPeriode = false },
        )
    }

    if (ouvertPlage) {
        // Confirming applies the range and closes the dialog; dismissing changes nothing.
        DialoguePlage(etat.plage, { debut, fin -> surPlage(debut, fin); ouvertPlage = false },
            { ouvertPlage = false })
    }

    // ── Feuille d'export Excel : choix des colonnes ──
    if (ouvertExport) {
        ModalBottomSheet(
            onDismissRequest = { ouvertExport = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = c.surface,
        ) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
                Text("Colonnes à exporter", color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // colsExport is remembered outside the sheet, so the chosen columns carry over to
                // the next opening. It starts with every column.
                ColonneExport.entries.forEach { colonne ->
                    val cochee = colonne in colsExport
                    // The Checkbox has no handler, so the whole row is the tap target and toggles
                    // the column.
                    Row(
                        Modifier.fillMaxWidth()
                            .clickable { colsExport = if (cochee) colsExport - colonne else colsExport + colonne }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(cochee, null)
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

    if (ouvertPersonnes) {
        // A pick or a clear goes through surPersonne and always closes the sheet. Only the
        // category sheet also passes icons.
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
    // The sheet shows only while the chosen id is still in etat.passages. If the passage leaves
    // the list, the sheet disappears but opeReleveId keeps its value.
    if (p != null) {
        // A missing engine type falls back to a generic name and the "voiture" icon.
        val engin = etat.typesEngin.firstOrNull { it.id == p.typeEnginId }
        // A passage still inside is timed from entry to entry. sortieMillis is still passed as
        // null so the sheet can tell it has not left.
        val sortie = p.sortieMillis ?: p.entreeMillis
        val passage = ResumePassage(
            id = p.id,
            enginNom = engin?.nom ?: "Engin", enginIcone = engin?.icone ?: "voiture",
            plaque = p.plaque, plaqueRemorque = p.plaqueRemorque, couleur = p.couleur,
            numero = Ventes.numeroTexte(p.numero, p.prefixe),
            entreeMillis = p.entreeMillis, sortieMillis = p.sortieMillis,
            duree = Tarifs.duree(p.entreeMillis, sortie).texte(),
            montant = p.montant, sansPayer = p.sansPayer,
        )
        // The SMS action is offered only when a handler is given. Sending closes the sheet.
        val surSms = surSmsPassage?.let { envoyer -> { envoyer(p); opeReleveId = null } }
        // The previews are rebuilt only when the passage or its modifieLe changes, not on every
        // recomposition.
        val apercu = remember(p.id, p.modifieLe) { apercuPapierPassage(p) }
        val pied = remember(p.id, p.modifieLe) { piedApercu(p) }
        // Only the patron gets a delete action. Deleting does not reset opeReleveId; the sheet
        // closes once the passage leaves the list.
        val surSupprimer: (() -> Unit)? = if (patron) ({ surSupprimerPassage(p.id) }) else null
        // Reprinting and sending a receipt both close the sheet after their callback.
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

private val PRESETS_PERIODE = listOf(
    PresetPeriode.TOUT, PresetPeriode.AUJOURDHUI, PresetPeriode.SEPT_JOURS,
    PresetPeriode.TRENTE_JOURS, PresetPeriode.CE_MOIS, PresetPeriode.MOIS_DERNIER,
    PresetPeriode.CETTE_ANNEE,
)
