/*
 * Builds the stock screen in Jetpack Compose. Stock.lignes turns the articles and rayons into
 * stock lines, which are narrowed first by the chosen view and then by the search term, and shown
 * in a LazyColumn as single rows or as rows of two tiles. Everything sits in one Box, so the
 * arrival button, its pop-up menu and the bottom tab bar float over the list, and the list's
 * bottom padding is sized to keep its last rows clear of them. Data and choices come from
 * parameters and go back through callbacks; only the search-open, advice-open and arrival-menu
 * flags are remembered locally. Quantities appear only when voirStock is true; otherwise a
 * sentence replaces the list.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.NiveauAlerte
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Stock
import tg.milawe.geze.domain.VueStock
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.EnteteSimple
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import tg.milawe.geze.domain.LigneStock
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.composants.IcInfo
import tg.milawe.geze.ui.composants.IcCarton
import tg.milawe.geze.ui.composants.IcEchange
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.text.style.TextOverflow
import kotlin.collections.emptySet
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import tg.milawe.geze.ui.composants.VignetteInitiales

private val CREME = Color(0xFFF6F0E2)

/** Le sous-titre de l'en-tête : le nombre d'articles suivis. */
private fun compterStock(n: Int): String = if (n > 1) "$n articles" else "$n article"

/**
 * L'écran du stock : les lignes du catalogue, filtrées par vue et par recherche,
 * le menu des arrivages et la barre d'onglets.
 */
@Composable
fun EcranStock(
    articles: List<FicheArticle>,
    rayons: List<Rayon>,
    voirStock: Boolean,
    surArticle: (String) -> Unit,
    /** Réapprovisionner : la marchandise est arrivée. */
    surReapprovisionner: (() -> Unit)? = null,
    /** Recevoir un transfert d'un autre poste, par son QR. */
    surRecevoirTransfert: (() -> Unit)? = null,
    surRetour: () -> Unit,
    /** Avec [nbDettes] : la barre d'onglets du bas. */
    onglets: List<Onglet>? = null,
    nbDettes: Int = 0,
    surOnglet: (Onglet) -> Unit = {},
    surNouvelle: () -> Unit = {},
    enGrille: Boolean = false,
    surVue: (Boolean) -> Unit = {},
    /** Les articles à signaler comme nouveaux dans la liste. */
    lignesNeuves: Set<String> = emptySet(),
    conseilComptage: Int? = null,
    vue: VueStock = VueStock.TOUT,
    surVueStock: (VueStock) -> Unit = {},
    recherche: String = "",
    surRecherche: (String) -> Unit = {},
    etatListe: LazyListState = rememberLazyListState(),
) {
    val couleurs = GezeTheme.couleurs

    // The search field starts open only if a term is already present at first composition;
    // remember has no key, so later changes to recherche do not reopen it.
    var rechercheOuverte by remember { mutableStateOf(recherche.isNotEmpty()) }
    // ouvert folds or unfolds the counting advice card; menuArrivage shows or hides the arrival
    // menu above the button.
    var ouvert by remember { mutableStateOf(false) }
    var menuArrivage by remember { mutableStateOf(false) }
    // Heights in pixels, written by onSizeChanged on the header and on the filter each time they
    // are measured.
    var hauteurEntete by remember { mutableIntStateOf(0) }
    var hauteurFiltre by remember { mutableIntStateOf(0) }
    // The full, unfiltered lines are rebuilt only when articles or rayons change; they feed the
    // subtitle count, every per-view count and the TOUT view.
    val lignes = remember(articles, rayons) { Stock.lignes(articles, rayons, VueStock.TOUT) }
    // La recherche porte sur le nom, ou sur la référence exacte.
    val termeRecherche = Normalisation.normaliser(recherche)
    // null means no search is active, which differs from an empty set meaning nothing matched;
    // this set is not remembered, so it is recomputed on every recomposition.
    val idsRecherche = if (termeRecherche.isEmpty()) null
        else articles
            .filter {
                // The name matches on a substring, while the reference must equal the whole term
                // once both are normalised; an article with a null reference can match only by
                // name.
                Normalisation.normaliser(it.nom).contains(termeRecherche) ||
                    it.reference?.let { ref -> Normalisation.normaliser(ref) == termeRecherche } == true
            }
            .map { it.articleId }.toSet()
    // La vue choisie d'abord, puis la recherche.
    val etagere = if (vue == VueStock.TOUT) lignes
        else remember(articles, rayons, vue) { Stock.lignes(articles, rayons, vue) }
    // Filtering by id keeps the order the chosen view produced.
    val aAfficher = if (idsRecherche != null) etagere.filter { it.articleId in idsRecherche } else etagere

    // Chaque libellé dit sa condition.
    val vues = listOf(
        Triple(VueStock.TOUT, "Tout", "tout le catalogue, le plus urgent d'abord"),
        Triple(VueStock.A_COMPTER, "À compter", "vendus plus qu'il n'y en avait : comptez-les"),
        Triple(VueStock.EPUISES, "Épuisés", "il n'y en a plus"),
        Triple(VueStock.BAS, "Il en reste peu", "sous le seuil d'alerte de la fiche"),
    )
    // Chaque option porte le nombre de lignes qu'elle montrerait.
    val formateVues = vues.map { (v, libelle, aide) ->
        val n = when (v) {
            // Every count is taken from lignes, the full TOUT set, not from the current view or
            // search, so the numbers do not shrink while the user types.
            VueStock.TOUT -> lignes.size
            VueStock.A_COMPTER -> lignes.count { Stock.aCompter(it) }
            // Épuisés is counted here by a stock of exactly 0, while Il en reste peu is counted by
            // the alert level.
            VueStock.EPUISES -> lignes.count { it.stock == 0 }
            VueStock.BAS -> lignes.count {
                it.niveau == NiveauAlerte.BAS
            }
        }
        // The label joins the name and the count, for example "Épuisés · 3" when three lines have
        // a stock of 0; the help sentence goes alongside as the option's aide.
        OptionDeroulante(v, "$libelle · $n", aide)
    }
    // Les arrivages proposés : seuls ceux dont l'action est fournie.
    val arrivages = if (!voirStock) emptyList() else listOfNotNull(
        surReapprovisionner?.let { Triple("J'ai réapprovisionné", "la marchandise est arrivée", it) },
        surRecevoirTransfert?.let { Triple("Recevoir un transfert", "d'un autre poste, par son QR", it) },
    )

    // La place à laisser sous la liste pour le bouton d'arrivage et la barre d'onglets.
    val placeBas = (if (arrivages.isNotEmpty()) 92.dp else 24.dp) + (if (onglets != null) 96.dp else 0.dp)

    // Children of this Box draw in order. The list column lies underneath, and the scrim, arrival
    // menu, arrival button and tab bar that follow are drawn above it and take touches first.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(couleurs.fond)
            .navigationBarsPadding(),
    ) {
    Column(modifier = Modifier.fillMaxSize()) {
        Bandeau(espacement = 12.dp) {
            // The subtitle counts all lines, whatever the view or search; the back arrow is
            // offered only when there is no tab bar to navigate with.
            EnteteSimple(
                titre = "Le stock",
                sousTitre = compterStock(lignes.size),
                surRetour = if (onglets == null) surRetour else null,
                modifier = Modifier.onSizeChanged { hauteurEntete = it.height },
            )
            // Search, the grid toggle and the view filter appear only to users allowed to see
            // quantities.
            if (voirStock) {
                // Closing the search first clears the term through surRecherche, then flips the
                // flag; opening only flips it, leaving any text untouched.
                tg.milawe.geze.ui.composants.BandeauActiones(
                    defaut = if (rechercheOuverte) "Fermer la recherche" else "Chercher",
                    surDefaut = {
                        if (rechercheOuverte) surRecherche("")
                        rechercheOuverte = !rechercheOuverte
                    },
                    plus = listOf(
                        (if (enGrille) "Revenir à la liste" else "Grille des photos") to { surVue(!enGrille) },
                    ),
                )
                // The field shows only what the caller passes back as recherche, so surRecherche
                // must feed each typed value back for the text to change.
                if (rechercheOuverte) {
                    ChampRecherche(valeur = recherche, placeholder = "Nom ou code de l'article…", surValeur = surRecherche)
                }
                // Choosing an option calls surVueStock; the list changes only once the caller
                // passes the new vue back in.
                tg.milawe.geze.ui.composants.FiltreDeroulant(
                    options = formateVues,
                    choisi = vue,
                    surChoisir = surVueStock,
                    titre = "Afficher",
                    modifier = Modifier.onSizeChanged { hauteurFiltre = it.height },
                )
            }
        }
        // There are three outcomes: quantities hidden, a non-empty catalogue, or an empty one. The
        // empty-catalogue sentence depends on the unfiltered lignes, so a view or search that
        // matches nothing still takes the list branch.
        if (!voirStock) {
            MotStock("Les quantités ne vous sont pas ouvertes. Le catalogue et les prix, si — c'est ce qu'il faut pour vendre.")
        } else if (lignes.isNotEmpty()) {
            // The bottom padding is placeBas: with both an arrival entry and tabs it is 92 + 96 =
            // 188dp, and with neither it is 24dp.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = etatListe,
                // Le bas de la liste laisse la place au bouton d'arrivage et aux onglets.
                contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 12.dp, bottom = placeBas),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Le conseil de comptage en tête, tant qu'on ne cherche rien.
                if (conseilComptage != null && vue == VueStock.TOUT && recherche.isEmpty()) {
                    // The fixed key keeps the advice card's place and state stable while the
                    // article rows below it change.
                    item("conseil") {
                        // Tapping the card toggles the screen's remembered ouvert flag.
                        ConseilDeComptage(
                            reste = conseilComptage,
                            ouvert = ouvert,
                            surBascule = { ouvert = !ouvert },
                        )
                    }
                }
                // Five lines, for example, give three rows, the last holding a single tile; keying
                // each row by its first article id keeps rows stable as lines move.
                if (enGrille) {
                    // En grille, deux tuiles par rangée, la rangée portant l'id de sa première.
                    val paires = aAfficher.chunked(2)
                    // Les classes de ligne n'ont pas le pont générique de leur type composable :
                    // la liste les appelle par leur invoke, sinon aucune ligne ne se dessine.
                    items(paires.size, key = { paires[it].first().articleId }) { PairesStockItem(paires, lignesNeuves, surArticle).invoke(this, it) }
                } else {
                    // Each row is keyed by its article id, and LazyColumn requires keys to be
                    // unique, so article ids must be distinct.
                    items(aAfficher.size, key = { aAfficher[it].articleId }) { LigneStockItem(aAfficher, lignesNeuves, surArticle).invoke(this, it) }
                }
            }
        } else {
            MotStock("Aucun article au catalogue. Le stock se compte sur ce qui est rangé : ajoutez un article depuis Articles, et il apparaîtra ici.")
        }
    }

    // Le bouton d'arrivage et, quand il est ouvert, son menu au-dessus de lui.
    if (arrivages.isNotEmpty()) {
        // This is the same 96dp reserved for the tab bar as in placeBas, so the button and menu
        // sit above it.
        val placeOnglets = if (onglets != null) 96.dp else 0.dp
        if (menuArrivage) {
            // A transparent full-screen layer: a tap anywhere outside the menu closes it, and
            // indication = null shows no ripple.
            Box(
                modifier = Modifier.fillMaxSize().clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { menuArrivage = false },
            )
            // The button sits 22dp above the tabs and is at least 58dp tall, so its top is at
            // about 80dp; raising the menu by 92dp leaves a gap of roughly 12dp above it.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 92.dp + placeOnglets)
                    .width(268.dp)
                    .shadow(18.dp, RoundedCornerShape(18.dp))
                    .clip(RoundedCornerShape(18.dp))
                    .background(couleurs.surface)
                    .border(1.dp, couleurs.ligne, RoundedCornerShape(18.dp))
                    .padding(6.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The restock entry is always first when present, so i == 0 with
                // surReapprovisionner set marks it; when only the transfer is offered, its entry
                // at index 0 keeps the outlined style. Each click closes the menu before running
                // its action, and the lambda is remembered per action.
                arrivages.forEachIndexed { i, (t, st, act) ->
                    GesteArrivage(
                        t,
                        st,
                        premier = i == 0 && surReapprovisionner != null,
                        surClic = remember(act) { { menuArrivage = false; act() } },
                    )
                }
            }
        }
        // Tapping the button toggles the menu; the tap on the scrim or on an entry is what closes
        // it otherwise.
        Row(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 16.dp, bottom = placeOnglets + 22.dp)
                .heightIn(min = 58.dp)
                .shadow(10.dp, RoundedCornerShape(29.dp))
                .clip(RoundedCornerShape(29.dp))
                .background(couleurs.carteOr)
                .clickable(onClickLabel = "Réapprovisionner ou recevoir") { menuArrivage = !menuArrivage }
                .semantics {
                    // These let a screen reader announce the button's purpose and whether its menu
                    // is open or closed.
                    contentDescription = "Arrivage : réapprovisionner ou recevoir un transfert"
                    stateDescription = if (menuArrivage) "menu ouvert" else "menu fermé"
                }
                .padding(start = 16.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            IcPlus(Modifier.size(22.dp), Color(0xFF17140F))
            Text(
                "Arrivage",
                color = Color(0xFF17140F),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
    // The tab bar is drawn last, at the bottom centre and with STOCK marked active, so it stays
    // above the list and the scrim.
    if (onglets != null) {
        BarreOnglets(
            onglets = onglets,
            ongletActif = Onglet.STOCK,
            nbDettes = nbDettes,
            surOnglet = surOnglet,
            surNouvelle = surNouvelle,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
    }
}

// Ouvre ou referme la recherche ; la refermer efface le texte cherché.
internal fun basculerRecherche(onRecherche: (String) -> Unit, rechercheOuverte: MutableState<Boolean>) {
    // The flag is flipped first; only when that leaves the search closed is the term cleared, so
    // opening keeps any existing text.
    rechercheOuverte.value = !rechercheOuverte.value
    if (!rechercheOuverte.value) {
        onRecherche("")
    }
}

// Contenu de la liste du stock : le conseil de comptage en tête, puis les
// articles, deux par rangée ou un par ligne.
private fun LazyListScope.stockList(
    reste: Int?,
    lignes: List<LigneStock>,
    parPaires: Boolean,
    conseilOuvert: MutableState<Boolean>,
    recherche: String,
    vue: VueStock,
    selection: Set<String>,
    onArticle: (LigneStock) -> Unit,
) {
    // The advice card appears whenever reste is non-null; it is not tied to the view or the search
    // here.
    if (reste != null) {
        item(key = "conseil") {
            ConseilDeComptage(reste, conseilOuvert.value) {
                conseilOuvert.value = !conseilOuvert.value
            }
        }
    }
    // The message is chosen in order: a non-blank search wins over the view, A_COMPTER and EPUISES
    // have their own sentences, and any other view, TOUT included, gets the below-threshold one.
    if (lignes.isEmpty()) {
        item(key = "vide") {
            MotStock(
                when {
                    recherche.isNotBlank() -> "Aucun article ne porte ce nom ni ce code."
                    vue == VueStock.A_COMPTER ->
                        "Rien à compter : aucun article ne s'est vendu plus qu'il n'y en avait."
                    vue == VueStock.EPUISES -> "Rien n'est épuisé. C'est la bonne nouvelle."
                    else -> "Rien sous son seuil pour le moment."
                },
            )
        }
    } else if (parPaires) {
        // The handler maps the id back to its LigneStock with first, which throws
        // NoSuchElementException if no line has that id, so the id passed back must belong to
        // lignes.
        val paires = lignes.chunked(2)
        items(paires.size, key = { paires[it].first().articleId },
            itemContent = PairesStockItem(paires, selection) { id -> onArticle(lignes.first { it.articleId == id }) })
    } else {
        items(lignes.size, key = { lignes[it].articleId },
            itemContent = LigneStockItem(lignes, selection) { id -> onArticle(lignes.first { it.articleId == id }) })
    }
}

// Referme d'abord, puis lance l'action.
private fun fermerPuis(action: () -> Unit, ouvert: MutableState<Boolean>) {
    // The flag is cleared before the action runs, so the menu is already closed even if the action
    // throws.
    ouvert.value = false
    action()
}

/**
 * The header row is always shown, with its pill text from conseilPastille(reste); the explanatory
 * sentence and the instruction appear only when ouvert. The whole card is one clickable, merged
 * semantics node that announces whether it is open or folded, and its chevron animates between the
 * two states.
 */
@Composable
private fun ConseilDeComptage(reste: Int, ouvert: Boolean, surBascule: () -> Unit) {
    // La flèche pivote d'un demi-tour à l'ouverture.
    val rotation by animateFloatAsState(if (ouvert) 180f else 0f, label = "conseil")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.linearGradient(listOf(Color(0xFFA67F2E), Color(0xFF836222))))
            .clickable(onClickLabel = if (ouvert) "Replier le conseil" else "Lire le conseil") { surBascule() }
            .semantics(mergeDescendants = true) {
                stateDescription = if (ouvert) "ouvert" else "replié"
            }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcInfo(Modifier.size(18.dp), Color.White)
            // weight(1f) lets the title take the remaining width, pushing the pill and the chevron
            // to the right end.
            Text(
                "Comptez vos articles une fois",
                Modifier.weight(1f),
                color = Color.White,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 19.sp,
            )
            Text(
                StockCalcule.conseilPastille(reste),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The rotation animates from 0 to 180 degrees; with the extra quarter turn, the
            // chevron stands at 90 degrees when folded and at 270 when open.
            IcChevron(Modifier.size(18.dp).rotate(rotation + 90f), Color.White)
        }
        if (ouvert) {
            Text(
                StockCalcule.conseilPhrase(reste),
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
            Text(
                "Touchez un article et tapez ce que vous avez compté.",
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}

// Clickable row for a delivery step: a carton icon on a filled tile for the first step,
// an exchange icon on an outlined tile otherwise.
@Composable
private fun GesteArrivage(titre: String, sous: String, premier: Boolean, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 58.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClickLabel = titre) { surClic() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clipping before the fill makes the background follow the rounded corners; the border
        // draws its own 12dp shape instead.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .then(
                    if (premier) Modifier.background(c.carteOr)
                    else Modifier.border(1.5.dp, c.or, RoundedCornerShape(12.dp))
                ),
            contentAlignment = Alignment.Center
        ) {
            if (premier) {
                IcCarton(Modifier.size(19.dp), Color(0xFF17140F))
            } else {
                IcEchange(Modifier.size(19.dp), c.or)
            }
        }
        // The title in ink sits above the attenuated subtitle.
        Column {
            Text(
                titre,
                color = c.encre,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp
            )
            Text(
                sous,
                color = c.attenue,
                fontSize = 12.5.sp,
                lineHeight = 16.sp
            )
        }
    }
}

/**
 * The when has no else yet covers null, so NiveauAlerte has exactly EPUISE and BAS; a null level
 * means no alert and gives the plain ink colour.
 */
@Composable
private fun teinteDe(stock: LigneStock): Color {
    val c = GezeTheme.couleurs
    return when (stock.niveau) {
        NiveauAlerte.EPUISE -> c.sortie
        NiveauAlerte.BAS -> c.or
        null -> c.encre
    }
}

/**
 * Badge « À compter ».
 *  - [grande] = version plus grande ; sinon version compacte.
 */
@Composable
private fun PastilleACompter(grande: Boolean) {
    // The tint is stronger on a dark theme (0.16 alpha against 0.12). The large badge gets a 32dp
    // minimum height and no vertical padding, while the compact one gets only 2dp vertical
    // padding.
    val c = GezeTheme.couleurs
    Box(
        modifier = Modifier
            .heightIn(min = if (grande) 32.dp else 0.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(c.sortie.copy(alpha = if (c.sombre) 0.16f else 0.12f))
            .padding(
                horizontal = if (grande) 12.dp else 10.dp,
                vertical = if (grande) 0.dp else 2.dp
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            "À compter",
            color = c.sortie,
            fontSize = if (grande) 13.5.sp else 12.5.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/** Tuile de stock cliquable : initiales, nom, puis quantité ou badge « À compter ». */
@Composable
fun TuileStock(
    l: LigneStock,
    modifier: Modifier = Modifier,
    lignesNeuves: Set<String> = emptySet(),
    surClic: () -> Unit
) {
    // Clipping comes before the background, highlight, border and click, so the fill and the
    // ripple both follow the 16dp corners; merged semantics read the whole tile as the single
    // description from Stock.descriptionClaire.
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .surbrillanceNouveaute(l.articleId, lignesNeuves)
            .border(1.dp, c.ligne, RoundedCornerShape(16.dp))
            .clickable { surClic() }
            .semantics(mergeDescendants = true) { contentDescription = Stock.descriptionClaire(l) }
            .padding(11.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The name is kept to one line with an ellipsis and takes the width left after the
            // 36dp initials and the spacer.
            VignetteInitiales(l.nom, taille = 36.dp)
            Spacer(Modifier.width(9.dp))
            Text(
                l.nom,
                color = c.encre,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
        }
        // When the line must be counted, the badge replaces the quantity entirely.
        if (Stock.aCompter(l)) {
            PastilleACompter(grande = false)
        } else {
            // A stock of 4 reads "4 · " followed by the word from motClair, all in the colour of
            // the alert level.
            Text(
                "${l.stock} · ${Stock.motClair(l)}",
                color = teinteDe(l),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}

/**
 * A full-width row at least 64dp tall, with the initials, then the name over the rayon, then on
 * the right either the badge or the number above its word; clipping and merged semantics work as
 * in the tile.
 */
@Composable internal fun LigneDeStock(stock: LigneStock, lignesNeuves: Set<String> = emptySet(), surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        Modifier.fillMaxWidth().heightIn(min = 64.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .surbrillanceNouveaute(stock.articleId, lignesNeuves)
            .border(1.dp, c.ligne, RoundedCornerShape(16.dp))
            .clickable(onClick = surClic)
            .semantics(mergeDescendants = true) { contentDescription = Stock.descriptionClaire(stock) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        VignetteInitiales(stock.nom, taille = 42.dp, forme = RoundedCornerShape(12.dp), tailleTexte = 14.sp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                stock.nom, color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                lineHeight = 20.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            Text(
                stock.rayon, color = c.attenue, fontSize = 13.sp,
                lineHeight = 17.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
        if (Stock.aCompter(stock)) {
            PastilleACompter(true)
        } else {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(1.dp)) {
                // Le chiffre et son mot dans une seule teinte.
                val ton = teinteDe(stock)
                // The number always takes the level's colour: a line without alert shows it in ink
                // while its word stays attenuated, and a BAS line shows both in the gold colour
                // or.
                Text(
                    "${stock.stock}", color = ton, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 24.sp,
                )
                Text(
                    Stock.motClair(stock),
                    // Sans niveau, le mot reste atténué.
                    color = if (stock.niveau == null) c.attenue else teinteDe(stock),
                    fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, lineHeight = 16.sp, maxLines = 1,
                )
            }
        }
    }
}

/** Une phrase d'état, en texte atténué. */
@Composable private fun MotStock(phrase: String) = Text(
    phrase,
    modifier = Modifier.padding(horizontal = 22.dp, vertical = 26.dp),
    color = GezeTheme.couleurs.attenue, fontSize = 13.sp, lineHeight = 19.sp,
)
