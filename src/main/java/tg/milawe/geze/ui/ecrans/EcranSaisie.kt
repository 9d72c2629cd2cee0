/*
 * Enters a new operation or edits an existing one, working entirely on the view model's draft.
 * Each input calls a view-model method that updates the draft, and the screen redraws from the
 * draft flow. The direction (out, in or transfer) is derived from the draft's flags. Transfer mode
 * shows the source and destination accounts; the other modes show account, category, person and
 * loan options. Saving calls validerSaisie, which either accepts the draft, and the screen closes,
 * or returns a RefusSaisie that texteDuRefus turns into a message. Local state holds only the
 * typed names of a new category or person and the two flags that open the date dialogs.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.GestesAppareil
import tg.milawe.geze.domain.RefusSaisie
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.Chip
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.composants.EnteteSimple
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDateLongue
import tg.milawe.geze.ui.theme.GezeTheme

/** Ce que dit l'écran quand la saisie est refusée. */
private fun texteDuRefus(refus: RefusSaisie): String = when (refus) {
    // The when has no else branch, so a new RefusSaisie value will not compile until it gets a
    // message here.
    RefusSaisie.SANS_DROIT -> "Vous n'avez pas le droit de noter cette opération."
    RefusSaisie.MONTANT_NUL -> "Tapez d'abord un montant."
    RefusSaisie.TRANSFERT_INCOMPLET -> "Choisissez le compte de départ et celui d'arrivée."
    RefusSaisie.EDITION_INTROUVABLE -> "Cette opération n'existe plus."
    RefusSaisie.VENTE_ENCAISSEE -> "Cette opération vient d'une vente encaissée : corrigez la vente."
    RefusSaisie.NOM_RESERVE -> "Ce nom est réservé au réapprovisionnement."
    RefusSaisie.PAS_PRET -> "Un instant, l'application se prépare."
}

/** Le libellé de chaque sens. */
private fun libelleSens(sens: SensSaisie): String = when (sens) {
    SensSaisie.SORTIE -> "Sortie"
    SensSaisie.ENTREE -> "Entrée"
    SensSaisie.TRANSFERT -> "Transfert"
}

/**
 * La saisie d'une opération : une sortie, une entrée, un prêt ou un transfert entre deux comptes.
 * Tout ce qui se tape va au brouillon du modèle ; « Enregistrer » le valide, puis l'écran se
 * referme, ou dit pourquoi il ne passe pas.
 */
@Composable
fun EcranSaisie(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    surMessage: (String) -> Unit,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // vm.draft is read both as state here and through .value below, where the latest value is
    // needed before recomposition.
    val d by vm.draft.collectAsState()
    val accueil by vm.accueil.collectAsState()
    val categories by vm.categoriesSaisie.collectAsState()
    val personnes by vm.personnesVues.collectAsState()
    // The currency is read directly, not from a flow, so a currency change is only picked up when
    // this screen recomposes for another reason.
    val devise = vm.deviseCourante()
    var nomPersonne by remember { mutableStateOf("") }
    var nomCategorie by remember { mutableStateOf("") }
    var dateOuverte by remember { mutableStateOf(false) }
    var echeanceOuverte by remember { mutableStateOf(false) }

    // The transfer flag wins over the type: a transfer shows as Transfert whatever its type, and
    // any type other than ENTREE shows as Sortie.
    val sens = when {
        d.transfert -> SensSaisie.TRANSFERT
        d.type == TypeOperation.ENTREE -> SensSaisie.ENTREE
        else -> SensSaisie.SORTIE
    }

    Column(Modifier.fillMaxSize().background(c.fond).navigationBarsPadding().imePadding()) {
        Bandeau {
            EnteteSimple(if (d.editionId != null) "Modifier l'opération" else "Nouvelle opération", null, surRetour)
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SensSaisie.entries.forEach { s ->
                    Segment(libelleSens(s), sens == s, surBandeau = true) {
                        when (s) {
                            // Tapping Transfert again does nothing. After the switch, the code
                            // reads vm.draft.value rather than d, because d still holds this
                            // composition's snapshot; if the flag is still off, the switch was
                            // refused.
                            SensSaisie.TRANSFERT -> if (!d.transfert) {
                                vm.basculerTransfert()
                                if (!vm.draft.value.transfert) surMessage("Il faut au moins deux comptes pour un transfert.")
                            }
                            SensSaisie.SORTIE, SensSaisie.ENTREE -> {
                                // Leaving a transfer first switches the transfer off, then sets
                                // the type, so the draft is never a transfer with the new type.
                                if (d.transfert) vm.basculerTransfert()
                                vm.saisieType(if (s == SensSaisie.ENTREE) TypeOperation.ENTREE else TypeOperation.SORTIE)
                            }
                        }
                    }
                }
            }
        }
        Column(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Spacer(Modifier.height(6.dp))
            // The amount is shown from the digits, converted to minor units for the currency's
            // decimals; green or red by direction, plain ink for a transfer.
            Text(
                formatMontant(d.montantMinor(devise.decimales), devise),
                color = if (sens == SensSaisie.ENTREE) c.entree else if (sens == SensSaisie.SORTIE) c.sortie else c.encre,
                fontSize = 34.sp, fontWeight = FontWeight.Bold,
            )
            // The raw text goes to saisieChiffres, and the view model decides what to keep; the
            // field shows d.chiffres as it comes back.
            OutlinedTextField(
                d.chiffres, vm::saisieChiffres, Modifier.fillMaxWidth(),
                label = { Text("Montant") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            OutlinedTextField(
                d.designation, vm::saisieDesignation, Modifier.fillMaxWidth(),
                label = { Text("Pour quoi ?") }, singleLine = true,
            )

            if (d.transfert) {
                // The account list is computed again on every recomposition of the transfer
                // section.
                val comptes = vm.comptesDuTransfertResumes()
                Rubrique("DEPUIS") {
                    comptes.forEach { cpt -> Chip(cpt.nom, d.sourceId == cpt.id) { vm.choisirSourceTransfert(cpt.id) } }
                }
                Rubrique("VERS") {
                    // The destination list hides the chosen source, so the same account cannot be
                    // picked as both here.
                    comptes.filter { it.id != d.sourceId }.forEach { cpt ->
                        Chip(cpt.nom, d.destId == cpt.id) { vm.choisirDestTransfert(cpt.id) }
                    }
                }
            } else {
                // The account choice appears only with more than one account, and its selection
                // follows accueil.compteAffiche, not a draft field.
                if (accueil.comptes.size > 1) {
                    Rubrique("COMPTE") {
                        accueil.comptes.forEach { cpt ->
                            Chip(cpt.nom, accueil.compteAffiche == cpt.id) { vm.choisirCompte(cpt.id) }
                        }
                    }
                }
                Rubrique("CATÉGORIE") {
                    // Only the first 12 categories are offered. Tapping the selected category
                    // clears it by passing three nulls.
                    categories.take(12).forEach { p ->
                        val cat = p.categorie
                        Chip(cat.nom, d.categorieId == cat.id) {
                            if (d.categorieId == cat.id) vm.choisirCategorie(null, null, null)
                            else vm.choisirCategorie(cat.id, cat.nom, cat.icone)
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    rondCategorieLambda()
                    Spacer(Modifier.width(10.dp))
                    OutlinedTextField(
                        nomCategorie, { nomCategorie = it }, Modifier.weight(1f),
                        label = { Text("Nouvelle catégorie") }, singleLine = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    // The typed name is passed as is, and the field is cleared whatever the view
                    // model does with it.
                    Segment("Créer", false, compact = true) {
                        vm.creerEtChoisirCategorie(nomCategorie)
                        nomCategorie = ""
                    }
                }

                // La personne : celle choisie, puis celles dont le nom répond à ce qu'on tape.
                Rubrique("PERSONNE") {
                    // The chosen person comes first as a selected chip with a cross; tapping it
                    // clears the choice.
                    d.personneNom?.let { nom -> Chip("$nom  ✕", true) { vm.choisirPersonne(null, null) } }
                    val texte = nomPersonne.trim()
                    // The chosen person is left out of the suggestions; an empty search shows
                    // everyone, otherwise a case-insensitive match on the trimmed text, e.g. "ma"
                    // keeps names containing "Ma" or "ma"; at most 8 suggestions.
                    personnes.filter { it.id != d.personneId && (texte.isEmpty() || it.nom.contains(texte, ignoreCase = true)) }
                        .take(8)
                        .forEach { p -> Chip(p.nom, false) { vm.choisirPersonne(p.id, p.nom); nomPersonne = "" } }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        nomPersonne, { nomPersonne = it }, Modifier.weight(1f),
                        label = { Text("Chercher ou ajouter une personne") }, singleLine = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    Segment("Ajouter", false, compact = true) {
                        // Like "Créer", the raw text goes to the view model and the field is
                        // emptied afterwards.
                        vm.creerEtChoisirPersonne(nomPersonne)
                        nomPersonne = ""
                    }
                }

                // The label follows the type: an ENTREE loan is a borrowing. The new switch value
                // is ignored, and basculerPret flips the draft itself.
                Interrupteur(
                    if (d.type == TypeOperation.ENTREE) "C'est un emprunt" else "C'est un prêt",
                    "À rendre : il entre dans les dettes.",
                    d.estPret,
                ) { vm.basculerPret() }
                // The off-account choice and the due date only exist for a loan.
                if (d.estPret) {
                    Interrupteur(
                        "Hors compte", "L'argent ne passe pas par un compte.", d.horsCompte,
                    ) { vm.choisirHorsCompte(it) }
                    Ligne("Échéance", d.echeance?.let { libelleDateLongue(it) } ?: "Aucune") { echeanceOuverte = true }
                    if (d.echeance != null) {
                        // Offered only when a due date is set; it clears the date by passing null.
                        Segment("Sans échéance", false, compact = true) { vm.choisirEcheance(null) }
                    }
                }
            }
            // The date line is shown in every mode, transfers included.
            Ligne("Date", libelleDateLongue(d.date)) { dateOuverte = true }
            Spacer(Modifier.height(8.dp))
        }
        // Enabled as soon as any digit is typed; a zero amount is still refused by validation. A
        // null refusal means the draft was accepted, and the screen closes.
        BoutonPrincipal("Enregistrer", Modifier.padding(16.dp), actif = d.chiffres.isNotEmpty()) {
            val refus = vm.validerSaisie()
            if (refus == null) surRetour() else surMessage(texteDuRefus(refus))
        }
    }

    // The dialogs are drawn outside the column, only while their flag is set; both validating and
    // closing clear the flag.
    if (dateOuverte) {
        DialogueDate(
            titre = "Date de l'opération", dateInitiale = d.date,
            surValider = { vm.choisirDateOperation(it); dateOuverte = false },
            surFermer = { dateOuverte = false },
        )
    }
    if (echeanceOuverte) {
        // The operation date is passed as the minimum for the due date, and the dialog opens on
        // the current due date, which may be null.
        DialogueDate(
            titre = "À rendre le", dateInitiale = d.echeance, min = d.date,
            surValider = { vm.choisirEcheance(it); echeanceOuverte = false },
            surFermer = { echeanceOuverte = false },
        )
    }
}

/** Un titre en capitales, puis ses pastilles sur une rangée qui défile. */
@Composable
private fun Rubrique(titre: String, pastilles: @Composable () -> Unit) {
    val c = GezeTheme.couleurs
    Column {
        Text(titre, color = c.attenue, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
        Spacer(Modifier.height(6.dp))
        // Horizontal scrolling keeps long lists of chips on one line instead of wrapping.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            pastilles()
        }
    }
}

/** Une rangée titre + explication, avec son interrupteur. */
@Composable
private fun Interrupteur(titre: String, explication: String, actif: Boolean, surChange: (Boolean) -> Unit) {
    val c = GezeTheme.couleurs
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(titre, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(explication, color = c.attenue, fontSize = 12.sp)
        }
        // The switch passes its new value to surChange; the caller decides whether to use it.
        Switch(actif, surChange)
    }
}

/** Une rangée libellé + valeur qui s'ouvre au toucher. */
@Composable
private fun Ligne(libelle: String, valeur: String, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // Tapping anywhere on the row runs surClic, and the label is given as the click label.
    Row(
        Modifier.fillMaxWidth().clickable(onClickLabel = libelle, onClick = surClic).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(libelle, Modifier.weight(1f), color = c.attenue, fontSize = 14.sp)
        Text(valeur, color = c.or, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
