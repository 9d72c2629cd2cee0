/*
 * Draws the analysis screen from one AnalyseEtat snapshot and passes every user choice back
 * through callbacks. The screen keeps only two pieces of local state: how the sold-articles list
 * is ordered, and whether the date-range dialog is open. EcranAnalyse builds a header, a period
 * and account picker, and one scrolling list. When bilanParking is set, that list shows a parking
 * summary, per-vehicle rows and an hourly histogram; otherwise it shows an amounts card, a
 * comparison card and a per-category breakdown. The trend chart and the sold-articles section can
 * appear in either case, and the row composables below read amounts, currency and the masking flag
 * from the same AnalyseEtat.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import tg.milawe.geze.ui.composants.RondCategorie
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.IcExport
import tg.milawe.geze.ui.composants.IcOeil
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.composants.RondCompte
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.composants.DialoguePlage
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.formatMontant
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcFlecheEntree
import tg.milawe.geze.ui.composants.IcFlecheSortie
import androidx.compose.foundation.layout.fillMaxHeight
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.ui.UniteRythme
import androidx.compose.runtime.MutableState
import tg.milawe.geze.domain.Repere
import androidx.compose.foundation.layout.widthIn
import tg.milawe.geze.domain.RepartitionCat
import androidx.compose.foundation.clickable
import tg.milawe.geze.domain.ArticleVendu
import tg.milawe.geze.domain.BilanArticles
import tg.milawe.geze.ui.AnalyseParking
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import tg.milawe.geze.ui.tailleQuiTient
import tg.milawe.geze.ui.LigneEngin
import tg.milawe.geze.ui.composants.IlEngin

/**
 * Turns on the OpenType "tnum" feature so that every digit takes the same width; amounts styled
 * with it line up in columns and keep their width as the values change.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

/**
 * EcranAnalyse never changes etat itself, so a granularity, account, range or eye choice only
 * shows up once the caller recomposes this screen with a new AnalyseEtat.
 */
@Composable
fun EcranAnalyse(
    etat: AnalyseEtat,
    onglets: List<Onglet>,
    surOnglet: (Onglet) -> Unit,
    nbDettes: Int,
    surNouvelle: () -> Unit,
    surGranularite: (Granularite) -> Unit,
    surCompte: (String?) -> Unit,
    surPlage: (LocalDate, LocalDate) -> Unit,
    surOeil: () -> Unit,
    surRapports: () -> Unit,
) {
    // Both flags below are held with remember, so they survive recomposition but go back to their
    // defaults when the screen leaves the composition.
    val c = GezeTheme.couleurs
    // "Ce qui rapporte" par défaut.
    var rapporteSelectionne by remember { mutableStateOf(true) }

    // Le panneau du calendrier ne fait que s'ouvrir et se fermer.
    var calendrierOuvert by remember { mutableStateOf(false) }

    // Une période est saisie dès qu'elle existe.
    val plageSaisie = etat.plage != null

    // The dialog opens on the current range, or on PlageDates.TOUT when none is set; confirming
    // passes both dates to surPlage and then closes the dialog, while cancelling only closes it.
    if (calendrierOuvert) DialoguePlage(
        etat.plage ?: PlageDates.TOUT,
        { debut, fin -> surPlage(debut, fin); calendrierOuvert = false },
        { calendrierOuvert = false },
    )

    // The outer Box lets the tab bar float over the bottom of the column instead of taking space
    // from it.
    Box(Modifier.fillMaxSize().background(c.surface).navigationBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            Bandeau(Modifier, 0.dp) {
                Row(
                    Modifier.padding(start = 18.dp, top = 12.dp, end = 16.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight on the title pushes the two square icon buttons to the right edge
                    // of the header row.
                    Text("Analyse", Modifier.weight(1f), c.carteInk, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                    // The clicNomme label names this icon-only button, and a tap is forwarded to
                    // surRapports.
                    Box(
                        Modifier.size(36.dp).clip(RoundedCornerShape(11.dp))
                            .border(1.dp, c.carteLigne, RoundedCornerShape(11.dp))
                            .clicNomme("Rapports et export") { surRapports() },
                        contentAlignment = Alignment.Center,
                    ) { IcExport(Modifier.size(17.dp), c.carteInk) }
                    Spacer(Modifier.width(8.dp))
                    // IcOeil receives etat.masque so the icon follows the masked state; the
                    // amounts below only switch once surOeil leads to a new etat with that flag
                    // flipped.
                    Box(
                        Modifier.size(36.dp).clip(RoundedCornerShape(11.dp))
                            .border(1.dp, c.carteLigne, RoundedCornerShape(11.dp))
                            .clicNomme("Masquer ou révéler les montants") { surOeil() },
                        contentAlignment = Alignment.Center,
                    ) { IcOeil(Modifier.size(17.dp), c.carteInk, etat.masque) }
                }
                Spacer(Modifier.height(6.dp))
            }

            // Période + compte.
            Row(
                Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Aucune graduation choisie quand une période est saisie.
                val p = if (plageSaisie) null else etat.granularite
                // A granularity row shows the lowercased screen title as its subtitle only when it
                // is the active one, and a fixed hint otherwise; for example, with MOIS active and
                // no range, the Mois row shows the title and the Jour row shows "aujourd'hui". The
                // last option carries a null value, so choosing it opens the calendar instead of
                // calling surGranularite, and once a range exists its label and subtitle change to
                // reflect it.
                ListeDeroulante(
                    listOf(
                        OptionDeroulante(Granularite.JOUR, "Jour", if (p == Granularite.JOUR) etat.titre.lowercase() else "aujourd'hui"),
                        OptionDeroulante(Granularite.SEMAINE, "Semaine", if (p == Granularite.SEMAINE) etat.titre.lowercase() else "cette semaine"),
                        OptionDeroulante(Granularite.MOIS, "Mois", if (p == Granularite.MOIS) etat.titre.lowercase() else "ce mois-ci"),
                        OptionDeroulante(Granularite.ANNEE, "Année", if (p == Granularite.ANNEE) etat.titre.lowercase() else "cette année"),
                        // Pas une graduation : ouvre le calendrier.
                        OptionDeroulante(null, if (plageSaisie) "Autre période" else "Une autre période", if (plageSaisie) etat.titre.lowercase() else "le calendrier s'ouvre"),
                    ),
                    p,
                    etiquette = "Période",
                    surChoisir = { g -> if (g == null) { calendrierOuvert = true } else { surGranularite(g) } },
                    modifier = Modifier.weight(1f),
                )
                // The account filter only appears with two or more accounts. Its first option has
                // a null id, which surCompte receives to mean all accounts; the dessin lambda
                // finds no account for that null id and so draws no avatar beside it.
                if (etat.comptes.size > 1) {
                    val tous = OptionDeroulante<String?>(null, "Tous", "les ${etat.comptes.size} comptes")
                    ListeDeroulante(
                        listOf(tous) + etat.comptes.map { OptionDeroulante<String?>(it.id, it.nom) },
                        etat.compteFiltre,
                        etiquette = "Compte",
                        surChoisir = { surCompte(it) },
                        modifier = Modifier.weight(1f),
                        dessin = { id -> val ch = etat.comptes.firstOrNull { x -> x.id == id }; if (ch != null) RondCompte(ch.nom, 32.dp) },
                    )
                }
            }

            // The weight gives the list all the height left under the pickers, so it scrolls
            // rather than growing. Engine rows and category rows are both keyed by plain name but
            // never share the list, since one needs parking non-null and the other null; names
            // must still be unique within each list because LazyColumn rejects duplicate keys.
            LazyColumn(Modifier.weight(1f)) {
                // Quand le parking a quelque chose à dire, c'est lui le bilan.
                val parking = etat.bilanParking
                // The first row is always present: the parking band replaces the amounts card
                // whenever bilanParking is set.
                item { if (parking != null) BandeParking(etat, parking) else CarteMontant(etat) }
                // The chart row is only added for a non-empty chart, which GraphiqueTendance
                // depends on because maxOf throws on an empty list.
                if (etat.chart.isNotEmpty()) item { GraphiqueTendance(etat) }
                // The money comparison card is only for the non-parking layout; parking has its
                // own comparison further down.
                if (parking == null && etat.comparaisonDisponible) item { CarteRepere(etat) }
                if (parking != null) {
                    if (parking.parEngin.isNotEmpty()) {
                        item { Text("PAR ENGIN", Modifier.padding(start = 20.dp, top = 14.dp, bottom = 4.dp), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp) }
                        // One row per engine, in the order parking.parEngin provides.
                        items(parking.parEngin, key = { it.nom }) { l -> LigneEnginAnalyse(l, etat) }
                    } else item { Text("Aucun engin sur cette période.", Modifier.fillMaxWidth().padding(vertical = 28.dp), c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center) }
                    // Affluence : rien à lire si toutes les heures sont à zéro.
                    if (parking.parHeure.any { it > 0 }) {
                        // The heading and the histogram are separate items, added only when at
                        // least one hour has a count above zero.
                        item { Text("QUAND ÇA SE REMPLIT", Modifier.padding(start = 20.dp, top = 14.dp, bottom = 4.dp), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp) }
                        item { AffluenceParking(parking) }
                    }
                    // The parking comparison still renders nothing when Repere gives no verdict.
                    if (parking.comparaisonDisponible) item { CarteRepereParking(parking, etat) }
                }
                // The sold-articles block depends only on bilanArticles, so it can follow either
                // the parking rows or the money rows.
                etat.bilanArticles?.let { bilan ->
                    item {
                        // Le titre et son réglage sur la même ligne.
                        Row(
                            Modifier.fillMaxWidth().padding(start = 20.dp, end = 16.dp, top = 14.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("CE QUI S'EST VENDU", Modifier.weight(1f), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp)
                            // Both segments write the same flag, so exactly one of them is ever
                            // shown as selected.
                            Segment("Ce qui rapporte", rapporteSelectionne, compact = true, surClic = { rapporteSelectionne = true })
                            Spacer(Modifier.width(6.dp))
                            Segment("Le plus vendu", !rapporteSelectionne, compact = true, surClic = { rapporteSelectionne = false })
                        }
                    }
                    // With no articles, only the message is shown: no explanatory line, no rows
                    // and no footer.
                    if (bilan.articles.isEmpty()) item {
                        Text("Aucune vente sur cette période.", Modifier.fillMaxWidth().padding(vertical = 24.dp), c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center)
                    } else {
                        item { Text("Sur la période choisie en haut.", Modifier.padding(start = 20.dp, end = 20.dp, bottom = 6.dp), c.attenue, fontSize = 11.sp) }
                        // With "Ce qui rapporte" the rows keep the order of bilan.articles; with
                        // "Le plus vendu" they are re-sorted by quantity, highest first, and the
                        // stable sort keeps tied articles in their earlier order.
                        val lignes = if (rapporteSelectionne) bilan.articles else bilan.articles.sortedByDescending { it.quantite }
                        // Each key pairs the tag "article" with the designation, so it can never
                        // equal the plain-string keys of the engine or category rows; designations
                        // must still be unique.
                        items(lignes, key = { "article" to it.designation }) { l ->
                            // The first row of the chosen order is the reference for the bar widths.
                            val maxi = lignes.first().let { if (rapporteSelectionne) it.chiffre else it.quantite.toLong() }
                            // lignes cannot be empty in this branch, so first() is safe; its
                            // chiffre, or its quantity widened to Long, becomes the full-width
                            // value that every row divides by.
                            LigneArticleVendu(l, maxi, rapporteSelectionne, etat)
                        }
                        // The footer is added once, after all the article rows.
                        item { PiedBilanArticles(bilan, etat) }
                    }
                }

                // Sans parking : la répartition par catégorie.
                if (parking == null) {
                    // The category heading and rows belong only to the layout without parking.
                    item { Text("OÙ VA L'ARGENT", Modifier.padding(start = 20.dp, top = 14.dp, bottom = 4.dp), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp) }
                    // An empty category list shows a single centred message instead of the rows.
                    if (etat.categories.isEmpty()) item {
                        Text("Rien noté sur cette période.", Modifier.fillMaxWidth().padding(vertical = 28.dp), c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center)
                    } else items(etat.categories, key = { it.nom }) { cat -> LigneCategorie(cat, etat) }
                }
                // The 120 dp spacer lets the last rows scroll clear of the tab bar, which is drawn
                // over the list and not below it.
                item { Spacer(Modifier.height(120.dp)) }
            }
        }

        // Aligned to the bottom of the outer Box, the tab bar covers the list; it also receives
        // the debt count and the tab and new-entry callbacks.
        BarreOnglets(onglets, Onglet.AUCUN, nbDettes, surOnglet, surNouvelle, Modifier.align(Alignment.BottomCenter))
    }
}

/** Carte montant : ligne titre/variation, entrées, sorties, séparateur, solde. */
@Composable
private fun CarteMontant(etat: AnalyseEtat) {
    // The badge compares sorties with comparaisonPrecedente, so it shows how outgoing money moved;
    // deltaPourcent returns null when the previous amount is 0.
    val c = GezeTheme.couleurs
    val delta = deltaPourcent(etat.sorties, etat.comparaisonPrecedente)
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(c.fond).padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(etat.titre, color = c.attenue, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.weight(1f))
            // The badge needs both the comparison flag and a non-null delta; otherwise the title
            // fills the row on its own.
            if (etat.comparaisonDisponible && delta != null) {
                // The sign is chosen separately and the absolute value printed after it, using the
                // typographic minus; for example, delta −25 gives "−25%" and 0 gives "+0%".
                val signe = if (delta >= 0) "+" else "−"
                Text("$signe${kotlin.math.abs(delta)}%",
                    color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clip(RoundedCornerShape(99.dp))
                        .background(c.or.copy(alpha = 0.13f))
                        .padding(horizontal = 9.dp, vertical = 5.dp))
            }
        }
        Spacer(Modifier.height(10.dp))
        // The same helper draws both flows; the boolean only picks the incoming or outgoing arrow.
        LigneFlux("Entré", etat.entrees, c.entree, true, etat)
        Spacer(Modifier.height(10.dp))
        LigneFlux("Sorti", etat.sorties, c.sortie, false, etat)
        Spacer(Modifier.height(12.dp))
        // A 1 dp rule separates the two flows from the balance.
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
        Spacer(Modifier.height(11.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Solde", color = c.attenue, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Or en sombre, encre en clair.
            val couleurSolde = if (c.sombre) c.or else c.encre
            // When masked, the balance becomes a row of slots whose count fentesPour derives from
            // the amount and currency, in place of the number.
            if (etat.masque) {
                MasqueFentes(
                    couleur = couleurSolde, hauteur = 20.dp,
                    nombre = fentesPour(etat.net, etat.devise),
                )
            } else {
                Text(formatMontant(etat.net, etat.devise),
                    color = couleurSolde, fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold, style = chiffresTab)
            }
        }
    }
}

// One labelled flow line with its arrow icon and its amount, or its masked amount.
@Composable
private fun LigneFlux(libelle: String, montant: Long, couleur: Color, entree: Boolean, etat: AnalyseEtat) {
    // Used twice by CarteMontant; the flow colour tints the icon tile, the arrow and the amount.
    val couleurs = GezeTheme.couleurs
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(couleur.copy(alpha = 0.13f)),
            contentAlignment = Alignment.Center,
        ) {
            // The tile background is the flow colour at 13 % opacity, with the arrow drawn at full
            // colour on top.
            if (entree) IcFlecheEntree(Modifier.size(14.dp), couleur) else IcFlecheSortie(Modifier.size(14.dp), couleur)
        }
        Spacer(Modifier.width(10.dp))
        Text(libelle, Modifier.weight(1f), color = couleurs.attenue, fontSize = 13.sp)
        // Masked amounts keep the flow colour but show slots sized by fentesPour instead of
        // digits.
        if (etat.masque) {
            MasqueFentes(couleur, 14.dp, fentesPour(montant, etat.devise))
        } else {
            Text(formatMontant(montant, etat.devise), color = couleur, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold, style = chiffresTab)
        }
    }
}

/**
 * La tendance sur ces mois — deux barres par mois (Entré, Sorti),
 * le mois en cours mis en avant.
 */
@Composable
private fun GraphiqueTendance(etat: AnalyseEtat) {
    // The bars row is 110 dp high, and each bar's height is a fraction of its month cell within
    // it.
    val couleurs = GezeTheme.couleurs
    val hauteurGraphique = 110.dp
    // Mois touché — oublié quand le graphique change.
    val choisi = remember(etat.chart) { mutableStateOf<Int?>(null) }

    // One rounded card holds the bars, the month labels, the detail block, and the optional pace
    // and parking-duration lines.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Les barres — chaque mois est une cible de toucher.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(hauteurGraphique),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The scale is the largest entry or exit of any month, floored at 1 so a chart of all
            // zeros divides by 1 rather than 0; for example, with a peak of 2 000, a month at 500
            // gets a quarter of the height.
            val max = etat.chart.maxOf { maxOf(it.entrees, it.sorties) }.coerceAtLeast(1)
            // Each month is an equal-weight cell holding two bars side by side; the whole cell is
            // the tap target and is highlighted while chosen.
            etat.chart.forEachIndexed { index, mois ->
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (choisi.value == index) couleurs.choisi else Color.Transparent)
                        .clicNomme("Les chiffres de ${mois.libelle}") {
                            // A tap only sets the index, so tapping the chosen month again keeps
                            // it selected; choisi returns to null whenever etat.chart changes,
                            // because remember is keyed on it.
                            choisi.value = index
                        }
                        .padding(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The current month and the tapped month draw both bars at full opacity; every
                    // other month draws them at 45 %.
                    val courant = mois.actuel || choisi.value == index
                    BarreFlux(mois.entrees, max, couleurs.entree, courant, Modifier.weight(1f))
                    BarreFlux(mois.sorties, max, couleurs.sortie, courant, Modifier.weight(1f))
                }
            }
        }
        Spacer(Modifier.height(6.dp))

        // Les mois, alignés sous chaque paire — le mois courant en or gras.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The labels use the same spacing and weights as the bar cells, so each name sits
            // under its pair of bars.
            etat.chart.forEach { mois ->
                Text(
                    text = mois.libelle,
                    modifier = Modifier.weight(1f),
                    color = if (mois.actuel) couleurs.or else couleurs.attenue,
                    fontSize = 9.sp,
                    fontWeight = when {
                        mois.actuel -> FontWeight.Bold
                        else -> FontWeight.Normal
                    },
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Les chiffres du mois touché — à défaut, ceux du dernier mois en cours.
        (choisi.value?.let { etat.chart.getOrNull(it) }
            ?: etat.chart.lastOrNull { it.actuel })?.let { mois ->
            Spacer(Modifier.height(8.dp))
            // The card shows the tapped month if its index is still in range, otherwise the last
            // month flagged actuel; with neither, the card and its spacer are skipped.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = mois.libelle,
                    color = couleurs.encre,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // When masked, the card keeps the month name but replaces both figures with a hint
                // pointing to the eye button.
                if (etat.masque) {
                    Text(
                        text = "Montants masqués — touchez l'œil pour les voir.",
                        color = couleurs.attenue,
                        fontSize = 12.sp,
                    )
                } else {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The plus sign is only added above zero, so an empty month prints the
                        // bare zero amount.
                        Text(
                            text = "Entré " + (if (mois.entrees > 0) "+" else "") + formatMontant(mois.entrees, etat.devise),
                            color = couleurs.entree,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            style = chiffresTab,
                        )
                        // The minus sign is only added when something went out; the amount itself
                        // is formatted as given.
                        Text(
                            text = "Sorti " + (if (mois.sorties > 0) "−" else "") + formatMontant(mois.sorties, etat.devise),
                            color = couleurs.sortie,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            style = chiffresTab,
                        )
                    }
                }
                // The hint only shows while no month has been tapped, that is, while the card
                // shows the current month.
                if (choisi.value == null) {
                    Text(
                        text = "Touchez une barre pour voir ses chiffres.",
                        color = couleurs.attenue,
                        fontSize = 11.5.sp,
                    )
                }
            }
        }

        // Le rythme du moment.
        etat.rythme?.let { rythme ->
            Spacer(Modifier.height(10.dp))
            val montant = formatMontant(rythme.montant, etat.devise)
            // The when covers all three UniteRythme values, so the pace always gets a unit word.
            val rythmeTexte = "Rythme : " + montant + " / " + when (rythme.unite) {
                UniteRythme.JOUR -> "jour"
                UniteRythme.SEMAINE -> "semaine"
                UniteRythme.MOIS -> "mois"
            }
            Text(
                text = rythmeTexte,
                color = couleurs.attenue,
                fontSize = 11.sp,
                style = chiffresTab,
            )
        }

        // La durée moyenne de stationnement.
        etat.bilanParking?.dureeMoyenneMinutes?.let { minutes ->
            Spacer(Modifier.height(10.dp))
            // The average in minutes is multiplied by 60 000; for example, 45 minutes becomes a
            // span from 0 to 2 700 000, which Tarifs.duree turns into the text shown.
            Text(
                text = "Ils restent " + Tarifs.duree(0, minutes * 60000).texte() + " en moyenne",
                color = couleurs.attenue,
                fontSize = 11.sp,
                style = chiffresTab,
            )
        }
    }
}

/**
 * Reads the selection through the shared MutableState so the toggle below can compare before
 * writing.
 */
private fun graphiqueTendanceValue(state: MutableState<Int?>): Int? = state.value

/**
 * Writes the new selection, null meaning no bar is chosen.
 */
private fun setGraphiqueTendanceState(state: MutableState<Int?>, i: Int?) {
    state.value = i
}

// Sélectionne la barre i, ou la désélectionne si elle l'était déjà
private fun graphiqueTendanceSelect(i: Int, state: MutableState<Int?>) {
    // If the bar already chosen is selected again, the computed value is null and the selection is
    // cleared; otherwise it moves to i. For example, with 2 chosen, selecting 2 stores null and
    // selecting 4 stores 4.
    graphiqueTendanceValue(state).let { if (it == i) null else i }.also {
        setGraphiqueTendanceState(state, it)
    }
}

// Une barre du graphique de flux
@Composable
private fun BarreFlux(
    montant: Long,
    maxi: Long,
    couleur: Color,
    actuel: Boolean,
    modifier: Modifier = Modifier,
) {
    // The height is montant divided by maxi, clamped to 0.03–1, so an empty month still shows a
    // thin stub and no bar overflows its cell; for example, 500 of 2 000 fills a quarter of the
    // cell height.
    Box(
        modifier
            .fillMaxHeight((montant.toFloat() / maxi).coerceIn(0.03f, 1f))
            .clip(RoundedCornerShape(2.dp))
            .background(couleur.copy(alpha = if (actuel) 1f else 0.45f)),
    )
}

// Encadré de comparaison avec le repère
@Composable
private fun CarteRepere(etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    // A custom range takes priority over the granularity when wording which earlier period is
    // meant.
    val quand = when {
        etat.plage != null -> "Sur la période d'avant, aussi longue,"
        else -> when (etat.granularite) {
            Granularite.JOUR -> "Hier,"
            Granularite.SEMAINE -> "La semaine dernière, à la même avancée,"
            Granularite.MOIS -> "Le mois dernier, au même jour,"
            Granularite.ANNEE -> "L'an dernier,"
        }
    }
    // Without a verdict from Repere the function returns before drawing anything, so the list item
    // stays empty.
    val verdict = Repere.verdict(etat.sorties, etat.comparaisonPrecedente) ?: return
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(c.or.copy(alpha = 0.08f))
            .border(1.dp, c.or.copy(alpha = 0.25f), RoundedCornerShape(14.dp))
            .padding(horizontal = 13.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The sentence joins the period wording, the previous amount in the screen currency and
        // Repere's phrase for the verdict.
        Text(
            "$quand vous étiez à " +
                    "${formatMontant(etat.comparaisonPrecedente, etat.devise)}. " +
                    Repere.phrase(verdict),
            fontSize = 12.sp,
            lineHeight = 17.sp,
            color = c.encre2,
        )
    }
}

/**
 * One category row: its icon, name and amount above a thin bar, with the share as a percentage on
 * the right.
 */
@Composable
internal fun LigneCategorie(cat: RepartitionCat, etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp).fillMaxWidth()
            .clip(RoundedCornerShape(13.dp)).background(c.fond).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RondCategorie(cat.icone, 38.dp)
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(cat.nom, fontSize = 12.5.sp, color = c.encre)
                Text(formatMontant(cat.montant, etat.devise), fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, color = c.encre, style = chiffresTab)
            }
            Spacer(Modifier.height(5.dp))
            Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(99.dp)).background(c.ligne)) {
                // The bar width is the category fraction clamped to 0–1 of the track, drawn in the
                // outgoing colour at 65 %.
                Box(Modifier.fillMaxWidth(cat.fraction.coerceIn(0f, 1f)).height(4.dp).clip(RoundedCornerShape(99.dp)).background(c.sortie.copy(alpha = 0.65f)))
            }
        }
        Spacer(Modifier.width(10.dp))
        // The percentage uses the unclamped fraction, truncated toward zero; for example, 0.347
        // gives "34 %".
        Text("${(cat.fraction * 100).toInt()} %", fontSize = 11.sp, color = c.attenue,
            modifier = Modifier.widthIn(min = 34.dp), textAlign = TextAlign.End, maxLines = 1)
    }
}

/**
 * Écran Analyses.
 */

// ─── Chip de filtre ───────────────────────────────────────────────────────

@Composable
private fun ChipFiltre(texte: String, actif: Boolean, surClic: () -> Unit) {
    // A pill toggle, filled gold with blocPlein text when actif and otherwise transparent with an
    // outline; the inactive outline and text colours change with the dark-theme flag.
    val c = GezeTheme.couleurs
    val sombre = c.sombre
    val bord = if (sombre) c.carteOr.copy(alpha = 0.4f) else c.carteLigne
    val texteInactif = if (sombre) c.carteOr else c.carteAttenue
    Box(
        Modifier
            .clip(RoundedCornerShape(99.dp))
            .background(if (actif) c.carteOr else Color.Transparent)
            .border(1.dp, if (actif) c.carteOr else bord, RoundedCornerShape(99.dp))
            .clickable { surClic() }
            .padding(horizontal = 13.dp, vertical = 8.dp),
    ) {
        Text(texte, color = if (actif) c.blocPlein else texteInactif, fontSize = 12.sp,
            fontWeight = if (actif) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/** Variation en pourcentage de [actuel] par rapport à [precedent], null si [precedent] vaut 0. */
private fun deltaPourcent(actuel: Long, precedent: Long): Int? {
    // A previous value of 0 has no percentage change, so null tells the caller to hide the badge.
    if (precedent == 0L) return null
    // The calculation stays in Long integer arithmetic, truncating toward zero: 150 against 120
    // gives 25, 90 against 120 gives −25, and 20 against 30 gives −33.
    return (((actuel - precedent) * 100) / precedent).toInt()
}

// Draws a single sold-article line: its name, its amounts and a bar
// showing its share of the maximum.
@Composable
internal fun LigneArticleVendu(
    vendu: ArticleVendu,
    maxi: Long,
    surChiffre: Boolean,
    etat: AnalyseEtat,
) {
    // The row's measure must match the maxi its caller computed: revenue when surChiffre is true,
    // units otherwise.
    val c = GezeTheme.couleurs
    val base = if (surChiffre) vendu.chiffre else vendu.quantite
    // A maxi of zero or less yields an empty bar instead of a division; for example, 3 000 against
    // a maxi of 12 000 gives 0.25.
    val ratio = if (maxi <= 0) 0f else base.toFloat() / maxi
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 3.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(c.fond)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The name is limited to one line and takes the leftover width, so the amount on
                // the right keeps its place.
                Text(
                    vendu.designation,
                    modifier = Modifier.weight(1f),
                    color = c.encre,
                    fontSize = 12.5.sp,
                    maxLines = 1,
                )
                Spacer(Modifier.width(8.dp))
                // The amount shown is always the revenue, whichever order the list uses.
                Text(
                    formatMontant(vendu.chiffre, etat.devise),
                    color = c.encre,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = chiffresTab,
                )
            }
            Spacer(Modifier.height(3.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Unit and sale counts use the singular only for exactly 1; 0 takes the plural.
                val qte = if (vendu.quantite == 1) "1 unité" else "${vendu.quantite} unités"
                val fois = if (vendu.nbTickets == 1) "vendu 1 fois" else "vendu ${vendu.nbTickets} fois"
                Text(
                    "$qte · $fois",
                    color = c.attenue,
                    fontSize = 11.sp,
                )
                // La marge n'apparaît que si elle est connue.
                vendu.marge?.let {
                    // The margin is shown green when zero or positive and red when negative, with
                    // a tilde marking it as approximate.
                    Text(" · marge ~", color = c.attenue, fontSize = 10.5.sp)
                    Text(
                        formatMontant(it, etat.devise),
                        color = if (it >= 0) c.entree else c.sortie,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        style = chiffresTab,
                    )
                }
            }
            Spacer(Modifier.height(5.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(c.ligne),
            ) {
                // The inner bar takes the clamped ratio of the track width, drawn in the incoming
                // colour at 65 %.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(ratio.coerceIn(0f, 1f))
                        .height(4.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(c.entree.copy(alpha = 0.65f)),
                )
            }
        }
    }
}

// Footer block that lists the discounts, the total sold and the items left on the shelf.
@Composable
private fun PiedBilanArticles(articles: BilanArticles, etat: AnalyseEtat) {
    // Footer under the article rows: optional discounts, the bold total, then the unsold names.
    val c = GezeTheme.couleurs
    Column(modifier = Modifier.padding(horizontal = 20.dp).padding(top = 8.dp)) {
        // The discounts line only appears above zero and is printed with a leading minus.
        if (articles.remises > 0) {
            Row(Modifier.fillMaxWidth()) {
                Text("Remises accordées", Modifier.weight(1f), color = c.attenue, fontSize = 11.5.sp)
                Text(
                    "−${formatMontant(articles.remises, etat.devise)}",
                    color = c.sortie, fontSize = 11.5.sp, style = chiffresTab,
                )
            }
            Spacer(Modifier.height(4.dp))
        }
        Row(Modifier.fillMaxWidth()) {
            Text("Total vendu", Modifier.weight(1f), color = c.encre, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            Text(
                formatMontant(articles.total, etat.devise),
                color = c.encre, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, style = chiffresTab,
            )
        }
        // For example, 15 unsold articles print 12 names joined by dots, followed by " · +3".
        if (articles.invendus.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text("RESTÉS SUR L'ÉTAGÈRE", color = c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(4.dp))
            // Shows at most 12 names, then the count of the remaining ones.
            Text(
                articles.invendus.take(12).joinToString(" · ") { it.nom } +
                    if (articles.invendus.size > 12) " · +${articles.invendus.size - 12}" else "",
                color = c.attenue, fontSize = 11.5.sp, lineHeight = 17.sp,
            )
        }
    }
}

/**
 * Inside with(GezeTheme.couleurs), colours such as attenue and or are used by bare name. The band
 * shows the period title with an optional exits badge, then entries, exits and cash in three equal
 * columns.
 */
@Composable
private fun BandeParking(etat: AnalyseEtat, parking: AnalyseParking) = with(GezeTheme.couleurs) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = etat.titre,
                modifier = Modifier.weight(1f),
                color = attenue,
                fontSize = 9.sp,
                letterSpacing = 1.sp
            )
            // Change in exits against the previous period, shown only when a comparison exists
            parking.sortiesPrecedentes.takeIf { parking.comparaisonDisponible && it > 0 }?.let { avant ->
                val variation = ((parking.sorties - avant) * 100f / avant).toInt()
                // The takeIf above drops the badge when there is no comparison or the previous
                // count is 0, so the division never uses zero; the Float result is truncated, so
                // 12 exits against 10 gives 20 and "+20%".
                val signe = when {
                    variation >= 0 -> "+"
                    else -> "\u2212"
                }
                val texte = signe + kotlin.math.abs(variation) + "%"
                Text(
                    text = texte,
                    modifier = Modifier
                        .clip(RoundedCornerShape(99.dp))
                        .background(or.copy(alpha = 0.13f))
                        .padding(horizontal = 9.dp, vertical = 5.dp),
                    color = or,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // Three equal-weight columns with a 1 dp divider between each pair.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            ColonneParking(
                valeur = parking.entrees.toString(),
                libelle = "Entr\u00e9s",
                modifier = Modifier.weight(1f)
            )

            FiletParking()

            ColonneParking(
                valeur = parking.sorties.toString(),
                libelle = "Sortis",
                modifier = Modifier.weight(1f)
            )

            FiletParking()

            // The cash column sizes its own text and handles masking, unlike the two count
            // columns.
            ColonneEncaisse(
                etat = etat,
                montant = parking.encaisse,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/** Un montant en grand avec un libellé discret. */
@Composable
private fun ColonneParking(valeur: String, libelle: String, modifier: Modifier) {
    // Centres a large one-line value over a small grey label; the parking band uses it for the two
    // counts.
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = valeur,
            color = c.encre,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = chiffresTab,
        )
        Text(text = libelle, color = c.attenue, fontSize = 10.sp)
    }
}

/**
 * Colonne « Encaissé » : le montant en doré, ou la rangée de fentes du masque.
 *
 * La taille du montant s'ajuste à la largeur disponible.
 */
@Composable
private fun ColonneEncaisse(etat: AnalyseEtat, montant: Long, modifier: Modifier) {
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When masked, the cash shows gold slots sized by fentesPour, and the "Encaissé" label
        // still appears below.
        if (etat.masque) {
            MasqueFentes(couleur = c.or, hauteur = 16.dp, nombre = fentesPour(montant, etat.devise))
        } else {
            val texte = formatMontant(montant, etat.devise)
            // The measurer is remembered so repeated size checks reuse it across recompositions.
            val mesureur = rememberTextMeasurer()
            // The ambient text style is merged with tabular digits and bold, and the same style is
            // used to measure and to draw, so the measured width matches what is drawn.
            val teinte = LocalTextStyle.current.merge(chiffresTab)
                .copy(fontWeight = FontWeight.Bold)
            BoxWithConstraints {
                // maxWidth is in pixels, the same unit as the measured text widths compared
                // against it.
                val largeur = constraints.maxWidth
                val densite = LocalDensity.current

                // Taille de police qui tient dans la largeur disponible, mesurée sur une seule ligne.
                val taille = remember(texte, largeur, densite, teinte) {
                    // The search only reruns when the text, width, density or style changes;
                    // tailleQuiTient gets bounds of 19 and 11 and a callback giving the
                    // single-line pixel width at a candidate sp size.
                    tailleQuiTient(largeur, max = 19, min = 11, largeurA = {
                        mesureur.measure(texte, teinte.copy(fontSize = it.sp),
                            softWrap = false, maxLines = 1).size.width
                    })
                }

                // Drawn on one line, without wrapping, at the chosen size and in the style it was
                // measured with.
                Text(
                    text = texte,
                    color = c.or,
                    fontSize = taille.sp,
                    softWrap = false,
                    maxLines = 1,
                    style = teinte,
                )
            }
        }
        Text(text = "Encaissé", color = c.attenue, fontSize = 10.sp)
    }
}

/** Séparation verticale entre les colonnes du parking. */
@Composable
private fun FiletParking() {
    val c = GezeTheme.couleurs
    // A 1 dp by 30 dp line in the divider colour, placed between the parking columns.
    Box(Modifier.width(1.dp).height(30.dp).background(c.ligne))
}

@Composable
internal fun LigneEnginAnalyse(engin: LigneEngin, etat: AnalyseEtat) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 3.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(couleurs.fond)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The engine icon sits in a 34 dp rounded tile, the same colour as the row background.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(couleurs.fond),
            contentAlignment = Alignment.Center,
        ) { IlEngin(engin.icone, 20.dp) }
        Spacer(Modifier.width(11.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(engin.nom, color = couleurs.encre, fontSize = 12.5.sp)
            // Only counts above 1 take the plural, so 0 shows "0 sorti".
            Text(
                if (engin.sortis <= 1) "${engin.sortis} sorti" else "${engin.sortis} sortis",
                color = couleurs.attenue, fontSize = 11.sp,
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            formatMontant(engin.encaisse, etat.devise), color = couleurs.encre, fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1, style = chiffresTab,
        )
    }
}

@Composable
private fun AffluenceParking(parking: AnalyseParking) {
    val c = GezeTheme.couleurs
    // Échelle normalisée : l'heure la plus chargée = barre pleine, les autres proportionnelles.
    val max = parking.parHeure.maxOrNull() ?: 0
    if (max == 0) return

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.fond)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val pointe = parking.heureDePointe
        if (pointe != null) {
            // The end hour wraps past midnight, so a peak at 23 reads "23h – 0h".
            Text(
                text = "Le plus chargé : ${pointe}h – ${(pointe + 1) % 24}h",
                color = c.encre2,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(10.dp))
        }

        // Histogramme — une colonne par heure, hauteur ∝ charge relative.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // An hour with no count gets a 3 % stub; any other hour gets its count over max,
            // clamped to at least 8 % so small counts stay visible. For example, 3 against a max
            // of 12 gives 0.25.
            parking.parHeure.forEachIndexed { heure, valeur ->
                val ratio = if (valeur == 0) 0.03f
                else (valeur.toFloat() / max).coerceIn(0.08f, 1f)
                // Only the peak hour is gold; every other hour, and every hour when there is no
                // peak, uses the incoming colour at 45 %.
                val coul: Color = when {
                    pointe == null -> c.entree.copy(alpha = 0.45f)
                    heure == pointe -> c.or
                    else -> c.entree.copy(alpha = 0.45f)
                }
                // Each hour's column is bottom-aligned, so its bar grows up from the baseline.
                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.BottomCenter) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(ratio)
                            .clip(RoundedCornerShape(2.dp))
                            .background(coul),
                    )
                }
            }
        }

        Spacer(Modifier.height(6.dp))

        // Légende X (toutes les 6 h).
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
            // One Text per hour, with the same weights and spacing as the bars, labelled only at
            // indices divisible by 6 and blank elsewhere.
            parking.parHeure.indices.forEach { h ->
                val label = if (h % 6 == 0) h.toString() else ""
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = c.attenue,
                    fontSize = 9.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** Sorties d'engins du parking, lues face à la période d'avant ; rien n'est affiché sans verdict. */
@Composable
private fun CarteRepereParking(parking: AnalyseParking, etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    // As in CarteRepere, a custom range takes priority over the granularity for the period
    // wording.
    val periode = if (etat.plage != null) "Sur la période d'avant, aussi longue,"
        else when (etat.granularite) {
            Granularite.JOUR -> "Hier,"
            Granularite.SEMAINE -> "La semaine dernière, à la même avancée,"
            Granularite.MOIS -> "Le mois dernier, au même jour,"
            Granularite.ANNEE -> "L'an dernier,"
        }
    // The exit counts are widened to Long for Repere.verdict; a null verdict returns before
    // anything is drawn.
    val verdict = Repere.verdict(parking.sorties.toLong(), parking.sortiesPrecedentes.toLong()) ?: return
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(c.or.copy(alpha = 0.08f))
            .border(1.dp, c.or.copy(alpha = 0.25f), RoundedCornerShape(14.dp))
            .padding(horizontal = 13.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Counts of 0 or 1 take the singular wording, and higher counts take the plural.
        val sorties = if (parking.sortiesPrecedentes <= 1) "${parking.sortiesPrecedentes} engin était sorti"
            else "${parking.sortiesPrecedentes} engins étaient sortis"
        // The sentence joins the period wording, the previous exits and Repere's vehicle phrase
        // for the verdict.
        Text("$periode $sorties. ${Repere.phraseEngins(verdict)}", color = c.encre2, fontSize = 12.sp, lineHeight = 17.sp)
    }
}
