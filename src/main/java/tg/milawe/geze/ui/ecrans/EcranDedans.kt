/*
 * Shows the passages still inside, taken from Parkings.dedans, together with an estimate of what
 * they will owe at exit. Data moves in one direction: the passages go through a day filter, then a
 * sort by entry time, then the type and search filters, and the result feeds both the total and
 * the list. Search and filter choices survive recreation. The selected id and the
 * exit-confirmation flag are only remembered. Tapping a card, or scanning text that matches
 * exactly one passage, opens FeuillePassage, where only the patron gets the fare calculation, the
 * exit actions and deletion.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.datetime.TimeZone

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.ApercuSortie
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.Chip
import tg.milawe.geze.ui.theme.GezeTheme

// Écran « Dedans maintenant » : les passages encore à l'intérieur.
// Bandeau : total estimé à encaisser. Filtres jours + type + recherche.
@Composable
fun EcranDedans(
    passages: List<Passage>,
    types: List<TypeEngin>,
    devise: Devise,
    regle: RegleJour,
    patron: Boolean,
    nbDettes: Int,
    onglets: List<Onglet>,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surEncaisser: (String, Boolean) -> Unit,
    surSupprimer: (String) -> Unit = {},
    apercuDe: (String) -> ApercuSortie? = { null },
    peutSansPayer: Boolean = false,
    apercuPapier: (Passage) -> List<LigneRendue> = { emptyList() },
    piedApercu: (Passage) -> List<LigneRendue> = { emptyList() },
    surReimprimer: (Passage) -> Unit = {},
    imprimanteChoisie: Boolean = false,
    impressionEnCours: Boolean = false,
    lignesNeuves: Set<String> = emptySet(),
    surScanner: (((String) -> Unit) -> Unit)? = null,
) {
    // Saved with rememberSaveable, like both filters below, whereas idSelection and ouvertSortie
    // use remember and so reset when the activity is recreated.
    var recherche by rememberSaveable { mutableStateOf("") }
    // Holds only the id, so the sheet always reads the current passage from dedans, and it closes
    // by itself once that passage is no longer inside.
    var idSelection by remember { mutableStateOf<String?>(null) }
    // Ouverture des actions de sortie dans la feuille du passage.
    var ouvertSortie by remember { mutableStateOf(false) }
    var typeFiltre by rememberSaveable { mutableStateOf<String?>(null) }
    // null means every day, 0 means entered today and 1 means since yesterday; any other value
    // means two days or more, and the chips only ever set 2.
    var joursFiltre by rememberSaveable { mutableStateOf<Int?>(null) }

    val couleurs = GezeTheme.couleurs
    val typesParId = types.associateBy { it.id }
    // One clock reading per composition is shared by the total, every card and the sheet, so their
    // durations and amounts agree.
    val maintenant = maintenant()
    val zone = TimeZone.currentSystemDefault()
    // Kept unfiltered because the scanner and the selection lookup search all passages inside, so
    // a hidden passage can still be opened.
    val dedans = Parkings.dedans(passages)

    // Filtre par jour d'entrée, puis tri par heure d'entrée.
    val dedansDate = dedans.filter { p ->
        when (joursFiltre) {
            0 -> ecartJoursPk(p.entreeMillis) == 0
            1 -> ecartJoursPk(p.entreeMillis) == 1
            // The else branch covers 2 and every larger value, so "2 jours et plus" catches all
            // older entries.
            null -> true
            else -> ecartJoursPk(p.entreeMillis) >= 2
        }
    }.sortedBy { it.entreeMillis }

    // Type and search are applied after the day filter, so the chip counts below, built from
    // dedansDate, ignore both of them.
    val filtres = dedansDate.filter { p ->
        (typeFiltre == null || p.typeEnginId == typeFiltre) &&
        Parkings.correspond(p, recherche)
    }
    // A passage whose type id is missing from types adds 0. For example, three filtered passages
    // with one unknown type give the sum of the other two.
    val totalTtc = filtres.sumOf { p ->
        val engin = typesParId[p.typeEnginId] ?: return@sumOf 0L
        Parkings.montantQuiCourt(p, engin, regle, maintenant, zone)
    }

    Box(
        modifier = Modifier.fillMaxSize().background(couleurs.fond).navigationBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
    Column(modifier = Modifier.fillMaxSize()) {

        Bandeau {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Dedans maintenant", color = couleurs.carteInk, fontSize = 20.sp,
                    fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // This count follows only the day filter, while the total beneath it follows all
                // the filters.
                Text("${dedansDate.size}", color = couleurs.carteOr, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                "≈ ${formatMontant(totalTtc, devise)} à encaisser à la sortie",
                color = couleurs.carteAttenue, fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            Spacer(Modifier.height(4.dp))
        }

        // Barre filtres jours (scrollable)
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each pair is a filter key and its label, and a chip is selected when joursFiltre
            // equals its key.
            listOf(null to "Tous", 0 to "Entrés aujourd'hui", 1 to "Depuis hier", 2 to "2 jours et plus").forEach { (cle, libelle) ->
                Chip(libelle, joursFiltre == cle, surClic = { joursFiltre = cle })
            }
        }

        // Recherche libre
        ChampRecherche(recherche, "Plaque, remorque, numéro, couleur…",
            surValeur = { recherche = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp))

        // Chips type
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.Top
        ) {
            Chip("Tous · ${dedansDate.size}", typeFiltre == null, surClic = { typeFiltre = null })
            types.forEach { e ->
                val n = dedansDate.count { it.typeEnginId == e.id }
                // Types with no passage under the current day filter get no chip, and tapping an
                // already selected chip clears the type filter back to null.
                if (n > 0) Chip("${e.nom} $n", typeFiltre == e.id,
                    surClic = { typeFiltre = if (typeFiltre == e.id) null else e.id })
            }
        }

        // Liste des passages
        if (filtres.isEmpty()) {
            // Tells apart "nothing inside for this day filter" from "the type or search filters
            // hide everything".
            Text(
                if (dedansDate.isEmpty()) "Personne dedans pour l'instant." else "Rien ne correspond.",
                color = couleurs.attenue, fontSize = 13.sp,
                modifier = Modifier.padding(16.dp)
            )
        } else {
            // weight(1f) gives the list the height left under the filters.
            LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
                item { Spacer(Modifier.height(8.dp)) }
                // Keying by passage id keeps each card's item state when sorting or filtering
                // moves it.
                items(filtres, key = { it.id }) { passage ->
                    PassageDense(
                        passage = passage,
                        type = typesParId[passage.typeEnginId],
                        regle = regle,
                        maintenantMillis = maintenant,
                        zone = zone,
                        montantCible = true,
                        supprimable = patron,
                        surSupprimer = surSupprimer,
                        devise = devise,
                        modifie = passage.id in lignesNeuves,
                        surClic = { idSelection = passage.id }
                    )
                }
                // Place libre sous la dernière carte, au-dessus de la barre d'onglets
                item { Spacer(Modifier.height(120.dp)) }
            }
        }
        // Without the list, this spacer takes the remaining height in its place.
        if (filtres.isEmpty()) Spacer(Modifier.weight(1f))

    }

    // Bouton « scanner la plaque » — seulement si fourni.
    // Lecture du code : un seul passage → on ouvre sa fiche ; sinon → on garnit la recherche.
    if (surScanner != null) {
        // surScanner is handed a callback that receives the read text. If exactly one passage
        // inside matches, its sheet opens; with zero or several matches, the text goes into the
        // search field instead.
        BoutonScanPk(
            surClic = { surScanner { texte ->
                val candidats = dedans.filter { Parkings.correspond(it, texte) }
                if (candidats.size == 1) idSelection = candidats.first().id
                else recherche = texte
            } },
            modifier = Modifier.align(Alignment.BottomEnd).padding(end = 18.dp, bottom = 96.dp)
        )
    }

    // Barre d'onglets
    BarreOnglets(onglets, Onglet.DEDANS, nbDettes, surOnglet, surNouvelle,
        modifier = Modifier.align(Alignment.BottomCenter))

    // Feuille du passage sélectionné : calcul, actions de sortie et suppression réservés au patron.
    val sel = idSelection?.let { id -> dedans.firstOrNull { it.id == id } }
    // sel is null when nothing is selected or when the selected passage has left dedans.
    if (sel != null) {
        val engin = typesParId[sel.typeEnginId]
        // A set operationId marks the passage as paid. Its stored montant is then shown; otherwise
        // the running amount is shown, or null when the type is unknown.
        val paye = sel.operationId != null
        val montant = when {
            paye -> sel.montant                       // encaissé = montant définitif
            engin != null -> Parkings.montantQuiCourt(sel, engin, regle, maintenant, zone)
            else -> null
        }
        // sortieMillis stays null because the vehicle is still inside, and the duration runs up to
        // the same maintenant used for the amount.
        val resume = ResumePassage(
            passageId = sel.id, engin = engin?.nom ?: "Engin", icone = engin?.icone ?: "voiture",
            plaque = sel.plaque, plaqueRemorque = sel.plaqueRemorque,
            couleur = sel.couleur, numeroTexte = Ventes.numeroTexte(sel.numero, sel.prefixe),
            entreeMillis = sel.entreeMillis, sortieMillis = null,
            duree = Tarifs.duree(sel.entreeMillis, maintenant).texte(),
            montant = montant, encaisse = paye, sansPayer = sel.sansPayer
        )
        // Keyed on id and modifieLe, so the paper preview is rebuilt only when another passage is
        // selected or this one is modified, not on every recomposition.
        val papier = remember(sel.id, sel.modifieLe) { apercuPapier(sel) }
        val piedPapier = remember(sel.id, sel.modifieLe) { piedApercu(sel) }
        // When patron is false, calcul, actions and surSupprimer are all null, so the sheet gets
        // nothing to display or call for them.
        FeuillePassage(
            resume = resume, devise = devise,
            surReimprimer = { surReimprimer(sel) }, {},
            imprimanteChoisie = imprimanteChoisie,
            impressionEnCours = impressionEnCours,
            lignes = papier, piedApresQr = piedPapier,
            calcul = if (patron) ({ CalculSortiePk(sel, engin, devise, regle) }) else null,
            actions = if (patron) ({
                // When apercuDe returns null, the amount due passed to the actions is 0.
                val apercu = apercuDe(sel.id)
                // The confirmation state lives here in ouvertSortie. On exit, the selection and
                // the flag are cleared first, then surEncaisser receives the passage id and the
                // boolean payment mode.
                ActionsSortiePk(apercu?.montantDu ?: 0L, devise, sel.plaque, peutSansPayer,
                    confirme = ouvertSortie, surConfirmer = { ouvertSortie = it },
                    surSortir = { modePaye ->
                        idSelection = null; ouvertSortie = false  // la feuille se ferme → la sortie part
                        surEncaisser(sel.id, modePaye)
                    })
            }) else null,
            surSupprimer = if (patron) ({ surSupprimer(sel.id) }) else null,
            surFermer = { idSelection = null; ouvertSortie = false }
        )
    }
    }
}
