package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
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

/**
 * "tnum" turns on OpenType tabular figures, so every digit takes the same width and amounts line
 * up in columns.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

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
    val c = GezeTheme.couleurs
    // "Ce qui rapporte" par défaut.
    var rapporteSelectionne by remember { mutableStateOf(true) }

    // Le panneau du calendrier ne fait que s'ouvrir et se fermer.
    var calendrierOuvert by remember { mutableStateOf(false) }

    // Une période est saisie dès qu'elle existe.
    val plageSaisie = etat.plage != null

    // The dialog starts from the current range, or PlageDates.TOUT when none is set. Confirming
    // passes the dates up and closes it; dismissing only closes it and leaves the period as it
    // was.
    if (calendrierOuvert) DialoguePlage(
        etat.plage ?: PlageDates.TOUT,
        { debut, fin -> surPlage(debut, fin); calendrierOuvert = false },
        { calendrierOuvert = false },
    )

    // navigationBarsPadding keeps both the list and the tab bar above the system navigation bar.
    Box(Modifier.fillMaxSize().background(c.surface).navigationBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            Bandeau(Modifier, 0.dp) {
                Row(
                    Modifier.padding(start = 18.dp, top = 12.dp, end = 16.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) makes the title take up the free width, which pushes the two
                    // buttons to the end of the row.
                    Text("Analyse", Modifier.weight(1f), c.carteInk, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                    Box(
                        Modifier.size(36.dp).clip(RoundedCornerShape(11.dp))
                            .border(1.dp, c.carteLigne, RoundedCornerShape(11.dp))
                            .clicNomme("Rapports et export") { surRapports() },
                        contentAlignment = Alignment.Center,
                    ) { IcExport(Modifier.size(17.dp), c.carteInk) }
                    Spacer(Modifier.width(8.dp))
                    // etat.masque is passed to the icon so it shows whether amounts are currently
                    // hidden.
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
                // With a range entered, p is null and so matches the null calendar option, which
                // then shows as the selected one with the range's title. Only the selected
                // granularity shows etat.titre; the others show a fixed hint. Choosing the null
                // option opens the calendar instead of calling surGranularite.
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
                    libelle = "Période",
                    surChoix = { g -> if (g == null) { calendrierOuvert = true } else { surGranularite(g) } },
                    modifier = Modifier.weight(1f),
                )
                // The account filter only appears when there are at least two accounts. "Tous"
                // carries a null id, so picking it calls surCompte(null), and its icon lookup
                // finds no account, so no round is drawn.
                if (etat.comptes.size > 1) {
                    val tous = OptionDeroulante(null, "Tous", "les ${etat.comptes.size} comptes")
                    ListeDeroulante(
                        listOf(tous) + etat.comptes.map { OptionDeroulante(it.id, it.nom) },
                        etat.compteFiltre,
                        libelle = "Compte",
                        surChoix = { surCompte(it) },
                        modifier = Modifier.weight(1f),
                        icone = { id -> val ch = etat.comptes.firstOrNull { x -> x.id == id }; if (ch != null) RondCompte(ch.nom, 32.dp) },
                    )
                }
            }

            // weight(1f) gives the list all the height left under the header and the filter row.
            LazyColumn(Modifier.weight(1f)) {
                // Quand le parking a quelque chose à dire, c'est lui le bilan.
                val parking = etat.bilanParking
                // A parking summary replaces the amount card. The general comparison card is then
                // skipped, because the parking section has its own.
                item { if (parking != null) BandeParking(etat, parking) else CarteMontant(etat) }
                if (etat.chart.isNotEmpty()) item { GraphiqueTendance(etat) }
                if (parking == null && etat.comparaisonDisponible) item { CarteRepere(etat) }
                if (parking != null) {
                    if (parking.parEngin.isNotEmpty()) {
                        item { Text("PAR ENGIN", Modifier.padding(start = 20.dp, top = 14.dp, bottom = 4.dp), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp) }
                        // LazyColumn keys must be unique, so two engins with the same nom in
                        // parEngin would make the list throw.
                        items(parking.parEngin, key = { it.nom }) { l -> LigneEnginItem(l, etat) }
                    } else item { Text("Aucun engin sur cette période.", Modifier.fillMaxWidth().padding(vertical = 28.dp), c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center) }
                    // Affluence : rien à lire si toutes les heures sont à zéro.
                    if (parking.parHeure.any { it > 0 }) {
                        item { Text("QUAND ÇA SE REMPLIT", Modifier.padding(start = 20.dp, top = 14.dp, bottom = 4.dp), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp) }
                        item { AffluenceParking(parking) }
                    }
                    if (parking.comparaisonDisponible) item { CarteRepereParking(parking, etat) }
                }
                etat.bilanArticles?.let { bilan ->
                    item {
                        // Le titre et son réglage sur la même ligne.
                        Row(
                            Modifier.fillMaxWidth().padding(start = 20.dp, end = 16.dp, top = 14.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("CE QUI S'EST VENDU", Modifier.weight(1f), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp)
                            Segment("Ce qui rapporte", rapporteSelectionne, compact = true, onClick = { rapporteSelectionne = true })
                            Spacer(Modifier.width(6.dp))
                            Segment("Le plus vendu", !rapporteSelectionne, compact = true, onClick = { rapporteSelectionne = false })
                        }
                    }
                    // With no articles, only the empty message is shown: no rows and no footer.
                    if (bilan.articles.isEmpty()) item {
                        Text("Aucune vente sur cette période.", Modifier.fillMaxWidth().padding(vertical = 24.dp), c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center)
                    } else {
                        item { Text("Sur la période choisie en haut.", Modifier.padding(start = 20.dp, end = 20.dp, bottom = 6.dp), c.attenue, fontSize = 11.sp) }
                        // "Ce qui rapporte" keeps the order bilan.articles arrives in. "Le plus
                        // vendu" re-sorts by quantite, highest first. The sort is stable, so ties
                        // keep the incoming order, and it runs again on each recomposition.
                        val lignes = if (rapporteSelectionne) bilan.articles else bilan.articles.sortedByDescending { it.quantite }
                        // Keys come from designation, so articles must have distinct designations.
                        items(lignes, key = { it.designation }) { l -> ArticleVenduItem(l, etat, rapporteSelectionne) }
                        item { PiedBilanArticles(bilan, etat) }
                    }
                }

                // Sans parking : la répartition par catégorie.
                if (parking == null) {
                    item { Text("OÙ VA L'ARGENT", Modifier.padding(start = 20.dp, top = 14.dp, bottom = 4.dp), c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp) }
                    // Category rows are keyed by nom, so category names must be unique.
                    if (etat.categories.isEmpty()) item {
                        Text("Rien noté sur cette période.", Modifier.fillMaxWidth().padding(vertical = 28.dp), c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center)
                    } else items(etat.categories, key = { it.nom }) { cat -> CategorieItem(cat, etat) }
                }
                item { LambdaPiedEcran() }
            }
        }

        // This is drawn after the column inside the same Box, so it sits on top of the list at the
        // bottom edge.
        BarreOnglets(onglets, Onglet.AUCUN, nbDettes, surOnglet, surNouvelle, Modifier.align(Alignment.BottomCenter))
    }
}
