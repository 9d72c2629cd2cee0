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
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

private val CREME = Color(0xFFF6F0E2)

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

    // Opens the field at first display if a term is already set; later changes to the term do not
    // reopen it.
    var rechercheOuverte by remember { mutableStateOf(recherche.isNotEmpty()) }
    var ouvert by remember { mutableStateOf(false) }
    var menuArrivage by remember { mutableStateOf(false) }
    var hauteurEntete by remember { mutableIntStateOf(0) }
    var hauteurFiltre by remember { mutableIntStateOf(0) }
    // Always the whole catalogue, whatever the view: the header count and every option count are
    // taken from it.
    val lignes = remember(articles, rayons) { Stock.lignes(articles, rayons, VueStock.TOUT) }
    // La recherche porte sur le nom, ou sur la référence exacte.
    val termeRecherche = Normalisation.normaliser(recherche)
    // Null means no search; an empty set means a search with no hits, which hides every row.
    val idsRecherche = if (termeRecherche.isEmpty()) null
        else articles
            .filter {
                // A name matches on any substring, but a reference only on an exact normalised
                // match, and an article with no reference never matches by reference.
                Normalisation.normaliser(it.nom).contains(termeRecherche) ||
                    it.reference?.let { ref -> Normalisation.normaliser(ref) == termeRecherche } == true
            }
            .map { it.articleId }.toSet()
    // La vue choisie d'abord, puis la recherche.
    val etagere = if (vue == VueStock.TOUT) lignes
        else remember(articles, rayons, vue) { Stock.lignes(articles, rayons, vue) }
    // Filtering keeps the view's own order, so search results stay ordered as the chosen view.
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
            // Counts ignore the current search, so the numbers in the menu stay the same while
            // typing.
            VueStock.TOUT -> lignes.size
            VueStock.A_COMPTER -> lignes.count { Stock.aCompter(it) }
            VueStock.EPUISES -> lignes.count { it.stock == 0 }
            VueStock.BAS -> lignes.count {
                it.niveau == NiveauAlerte.BAS
            }
        }
        // For example, with three rows at zero stock the option reads "Épuisés · 3".
        OptionDeroulante(v, "$libelle · $n", aide)
    }
    // Les arrivages proposés : seuls ceux dont l'action est fournie.
    val arrivages = if (!voirStock) emptyList() else listOfNotNull(
        surReapprovisionner?.let { Triple("J'ai réapprovisionné", "la marchandise est arrivée", it) },
        surRecevoirTransfert?.let { Triple("Recevoir un transfert", "d'un autre poste, par son QR", it) },
    )

    // La place à laisser sous la liste pour le bouton d'arrivage et la barre d'onglets.
    val placeBas = (if (arrivages.isNotEmpty()) 92.dp else 24.dp) + (if (onglets != null) 96.dp else 0.dp)

    // A Box so the arrival button and the tab bar float over the list; later children draw on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(couleurs.fond)
            .navigationBarsPadding(),
    ) {
    Column(modifier = Modifier.fillMaxSize()) {
        Bandeau(espacement = 12.dp) {
            // The back arrow only appears when there is no tab bar to leave by.
            EnteteSimple(
                titre = "Le stock",
                sousTitre = compterStock(lignes.size),
                surRetour = if (onglets == null) surRetour else null,
                modifier = Modifier.onSizeChanged { hauteurEntete = it.height },
            )
            if (voirStock) {
                // Closing the search also clears the term, so no hidden filter stays active.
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
                if (rechercheOuverte) {
                    ChampRecherche(valeur = recherche, surValeur = surRecherche)
                }
                tg.milawe.geze.ui.composants.FiltreDeroulant(
                    options = formateVues,
                    choisi = vue,
                    surChoisir = surVueStock,
                    titre = "Afficher",
                    modifier = Modifier.onSizeChanged { hauteurFiltre = it.height },
                )
            }
        }
        if (!voirStock) {
            MotStock("Les quantités ne vous sont pas ouvertes. Le catalogue et les prix, si — c'est ce qu'il faut pour vendre.")
        } else if (lignes.isNotEmpty()) {
            // The list appears whenever the full catalogue has rows, even if the chosen view or
            // the search leaves none, so an empty result shows an empty list rather than the "no
            // article" message.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = etatListe,
                // Le bas de la liste laisse la place au bouton d'arrivage et aux onglets.
                contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 12.dp, bottom = placeBas),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Le conseil de comptage en tête, tant qu'on ne cherche rien.
                if (conseilComptage != null && vue == VueStock.TOUT && recherche.isEmpty()) {
                    item("conseil") {
                        ConseilComptage(
                            nombre = conseilComptage,
                            ouvert = ouvert,
                            surBasculer = { ouvert = !ouvert },
                        )
                    }
                }
                // Keys must be unique, so two rows with the same articleId would break the list;
                // stable keys keep scroll and row state when rows move.
                items(aAfficher, key = { it.articleId }) { ligne ->
                    RangeeStock(
                        ligne = ligne,
                        avecPhoto = enGrille,
                        neuve = ligne.articleId in lignesNeuves,
                        surClic = { surArticle(ligne.articleId) },
                    )
                }
            }
        } else {
            // Only reached when the catalogue itself is empty.
            MotStock("Aucun article au catalogue. Le stock se compte sur ce qui est rangé : ajoutez un article depuis Articles, et il apparaîtra ici.")
        }
    }

    // Le bouton d'arrivage et, quand il est ouvert, son menu au-dessus de lui.
    if (arrivages.isNotEmpty()) {
        // Same 96dp as the tab bar's share of the list's bottom padding, so the button clears the
        // bar.
        val placeOnglets = if (onglets != null) 96.dp else 0.dp
        if (menuArrivage) {
            // A transparent full-screen layer that closes the menu on any tap outside it; it is
            // drawn before the menu and the button, so both stay above it and remain tappable.
            Box(
                modifier = Modifier.fillMaxSize().clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { menuArrivage = false },
            )
            // Sits above the button: the button ends 22dp up and is at least 58dp tall, so 92dp
            // leaves a gap; with the tab bar the menu's bottom is 188dp up.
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
                // Replenishing, when given, is always the first entry, so only it can be the main
                // one; a transfer alone is never marked main.
                arrivages.forEachIndexed { i, (t, st, act) ->
                    GesteArrivage(
                        t,
                        st,
                        principal = i == 0 && surReapprovisionner != null,
                        action = remember(act) { { menuArrivage = false; act() } },
                    )
                }
            }
        }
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
                    contentDescription = "Arrivage : réapprovisionner ou recevoir un transfert"
                    // Tells screen readers whether the arrival menu is open.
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
    // Drawn last, so the tab bar stays over the list.
    if (onglets != null) {
        BarreOnglets(
            onglets = onglets,
            choisi = Onglet.STOCK,
            nbDettes = nbDettes,
            surChoisir = surOnglet,
            surVendre = surNouvelle,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
    }
}
