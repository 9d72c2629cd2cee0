/*
 * Draws the settings page from two flows of the view model, the settings and the current activity.
 * It asks IndexReglages which entries to show, given whether the activity is BOUTIQUE and whether
 * licences and SMS reading are available. The entries are grouped into cards by their `ou` field.
 * An entry with a target screen becomes a row that hands that screen to surOuvrir. An entry
 * without one becomes an expandable row whose body offers theme, colour-world or export choices.
 * The single remembered key `ouverte` records which expandable row is open, so opening one row
 * closes the previous one.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.Ecran
import tg.milawe.geze.GestesAppareil
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.IndexReglages
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.EnteteSimple
import tg.milawe.geze.ui.composants.Groupe
import tg.milawe.geze.ui.composants.IcActualiser
import tg.milawe.geze.ui.composants.IcBulle
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.IcQr
import tg.milawe.geze.ui.composants.RangeeDeroulante
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.composants.Separateur
import tg.milawe.geze.ui.composants.TitreGroupe
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/** L'icône de chaque entrée des réglages, teintée par l'appelant. */
private fun iconeDe(cle: String): @Composable (Color) -> Unit = when (cle) {
    "theme" -> ReglagesThemeLambda
    "monde" -> ReglagesLuneLambda
    "comptes" -> ReglagesPortefeuilleLambda
    "export" -> ReglagesExportLambda
    "sms" -> { c -> IcBulle(Modifier.size(19.dp), c) }
    "alertes" -> ReglagesAlerteLambda
    "acces" -> ReglagesOeilLambda
    "ticket" -> ReglagesRecuLambda
    "imprimante" -> ReglagesImprimanteLambda
    "signal" -> ReglagesClocheLambda
    "verrou" -> ReglagesCadenasLambda
    "licence" -> ReglagesFenteLambda
    "sauvegarde" -> IconesReglages.historique
    "enligne" -> { c -> IcActualiser(Modifier.size(19.dp), c) }
    "gezeweb" -> { c -> IcQr(Modifier.size(19.dp), c) }
    else -> { c -> IcPersonne(Modifier.size(19.dp), c) }
}

/** Les mondes de couleurs, par clé, avec leur nom. */
private val MONDES = listOf("racine" to "Gézé", "bleu" to "Bleu", "foret" to "Forêt", "rouge" to "Braise")

/**
 * La page des réglages : les entrées de [IndexReglages], par groupe. Celles qui ont un écran
 * l'ouvrent par [surOuvrir] ; le thème, le monde de couleurs et l'exportation se règlent ici.
 */
@Composable
fun EcranReglages(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    surMessage: (String) -> Unit,
    surOuvrir: (Ecran) -> Unit,
    surRetour: () -> Unit,
) {
    // Theme colours are read once here and passed down as tints to every icon and text on the
    // page.
    val c = GezeTheme.couleurs
    // The settings can be null; the code below then shows "Automatique" for the theme and "Gézé"
    // for the colour world.
    val reglages by vm.reglages.collectAsState()
    val activite by vm.activite.collectAsState()
    // Recomputed on every recomposition, so a change of activity or availability changes the
    // visible entries at once.
    val cibles = IndexReglages.cibles(
        boutique = activite == Activite.BOUTIQUE,
        licenceDisponible = vm.licenceDisponible(),
        lectureSmsDisponible = vm.lectureSmsDisponible(),
    )
    // Une seule rangée de la page est ouverte à la fois.
    var ouverte by remember { mutableStateOf<String?>(null) }

    // navigationBarsPadding keeps the last rows clear of the system navigation bar.
    Column(Modifier.fillMaxSize().background(c.fond).navigationBarsPadding()) {
        Bandeau {
            EnteteSimple("Réglages", null, surRetour)
            // This is not a text field: tapping anywhere on the row opens the search screen, and
            // the text inside is only a placeholder drawn in the muted colour.
            Row(
                Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(c.carteLigne)
                    .clicNomme("Chercher un réglage") { surOuvrir(Ecran.RECHERCHE_REGLAGES) }
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcLoupe(Modifier.size(17.dp), c.carteAttenue)
                Spacer(Modifier.width(10.dp))
                Text("Chercher un réglage", color = c.carteAttenue, fontSize = 14.sp)
            }
        }
        // weight(1f) gives the scrolling column the height left under the banner, which
        // verticalScroll needs as a bounded height.
        Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
            // groupBy keeps the first-seen order of the groups, which is the order of the index.
            cibles.groupBy { it.reglage.ou }.forEach { (groupe, entrees) ->
                TitreGroupe(groupe.uppercase())
                // Separators go only between entries (i > 0), so a group of one entry has none.
                Groupe {
                    entrees.forEachIndexed { i, cible ->
                        if (i > 0) Separateur()
                        val e = cible.reglage
                        // Unknown keys fall back to the person icon in iconeDe, so a new entry
                        // still draws an icon.
                        val icone = iconeDe(e.cle)
                        val ecran = cible.ecran
                        // Entries with a target screen are navigation rows ending in a chevron;
                        // the rest are expandable rows handled in the else branch.
                        if (ecran != null) {
                            Row(
                                Modifier.fillMaxWidth().clickable(onClickLabel = e.titre) { surOuvrir(ecran) }
                                    .padding(horizontal = 14.dp, vertical = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The box keeps every icon in the same 19 dp slot, matching the
                                // size the icons in iconeDe are drawn at.
                                Box(Modifier.size(19.dp)) { icone(c.or) }
                                Spacer(Modifier.width(14.dp))
                                Text(e.titre, Modifier.weight(1f), color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                Text("›", color = c.attenue, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            }
                        } else {
                            // The current value shown on the closed row: modeSombre true gives
                            // "Sombre", null gives "Automatique"; monde "foret" gives "Forêt", and
                            // an unknown or missing key gives "Gézé". Other entries show an empty
                            // value.
                            val valeur = when (e.cle) {
                                "theme" -> when (reglages?.modeSombre) { null -> "Automatique"; true -> "Sombre"; false -> "Clair" }
                                "monde" -> MONDES.firstOrNull { it.first == reglages?.monde }?.second ?: "Gézé"
                                else -> ""
                            }
                            // Tapping the open row sets `ouverte` back to null; tapping another
                            // row replaces the key, so at most one row is expanded.
                            RangeeDeroulante(
                                icone = { _ -> icone(c.or) },
                                titre = e.titre,
                                valeur = valeur,
                                ouverte = ouverte == e.cle,
                                surClic = { ouverte = if (ouverte == e.cle) null else e.cle },
                            ) {
                                Row(
                                    Modifier.padding(start = 48.dp, end = 14.dp, bottom = 12.dp),
                                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                                ) {
                                    // Only theme, monde and export have a body; any other
                                    // expandable key opens onto an empty row. A theme segment is
                                    // selected when its Boolean? equals modeSombre, so with no
                                    // settings loaded the null "Automatique" segment is the
                                    // selected one. A missing monde counts as "racine".
                                    when (e.cle) {
                                        "theme" -> listOf<Pair<Boolean?, String>>(null to "Automatique", false to "Clair", true to "Sombre")
                                            .forEach { (sombre, nom) ->
                                                Segment(nom, reglages?.modeSombre == sombre, compact = true) { vm.choisirTheme(sombre) }
                                            }
                                        "monde" -> MONDES.forEach { (cle, nom) ->
                                            Segment(nom, (reglages?.monde ?: "racine") == cle, compact = true) { vm.choisirMonde(cle) }
                                        }
                                        "export" -> {
                                            // The export segments are never drawn selected; each
                                            // one only starts a device action through gestes.
                                            Segment("CSV", false, compact = true) { gestes.exporterCsv() }
                                            Segment("Excel", false, compact = true) { gestes.exporterXlsx() }
                                            Segment("PDF", false, compact = true) { gestes.enregistrerPdf() }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Bottom margin so the last group does not touch the edge when scrolled to the end.
            Spacer(Modifier.height(28.dp))
        }
    }
}
