package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Encaissement
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.DraftVente
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun FeuilleClientNeuf(
    surValider: (String, String) -> Unit,
    surFermer: () -> Unit,
    surImporterContact: ((String, String) -> Unit) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val epure = GezeTheme.optionsTypo.epure
    // rememberSaveable keeps typed entries across configuration changes while the sheet is open.
    val nom = rememberSaveable { mutableStateOf("") }
    val telephone = rememberSaveable { mutableStateOf("") }
    // Keeps only ASCII digits, so "+228 90-12" becomes "2289012". The plus sign, spaces and dashes
    // are dropped from typed input.
    val digitsSeuls: (String) -> String = { saisie ->
        saisie.filter { c -> c in '0'..'9' }
    }
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = couleurs.surface,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp).imePadding(),
        ) {
            // Le contact choisi remplit le nom et le téléphone.
            TextButton(onClick = {
                surImporterContact { n, t ->
                    nom.value = n
                    // The imported number is stored as given. It does not go through digitsSeuls,
                    // which only applies to typed changes.
                    telephone.value = t
                }
            }) {
                Text("DEPUIS LES CONTACTS")
            }
            TexteTerrain(
                valeur = nom.value,
                surChangement = { nom.value = it },
                label = "NOM DU CLIENT",
                clavier = KeyboardType.Text,
            )
            Spacer(Modifier.height(16.dp))
            TexteTerrain(
                valeur = telephone.value,
                surChangement = { telephone.value = digitsSeuls(it) },
                label = "TÉLÉPHONE",
                clavier = KeyboardType.Phone,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Le téléphone aide à retrouver le client.",
                style = epure.captionLabel.copy(color = couleurs.onSurfaceMuted),
            )
            Spacer(Modifier.height(20.dp))
            // Only the name is required. An empty phone is passed on as an empty string.
            BoutonGeze(
                texte = "ENREGISTRER LE CLIENT",
                // le téléphone reste optionnel : sans lui, on passe le blanc
                surClic = { surValider(nom.value, telephone.value) },
                actifQuand = nom.value.isNotBlank(),
            )
        }
    }
}

/** Encaisse ; le reste, s'il y a, part en dette. */
@Composable
private fun FeuilleEncaisser(
    vente: DraftVente,
    devise: Devise,
    peutCredit: Boolean,
    refusLicence: RefusVente?,
    surEncaisse: (String) -> Unit,
    surEcheance: (kotlinx.datetime.LocalDate) -> Unit,
    surRappelVeille: (Boolean) -> Unit,
    surChoisirClient: () -> Unit,
    enCours: Boolean,
    surValider: () -> Unit,
    surFermer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The sheet skips the half-open state and opens at full height, so the amount field and button
    // are reachable at once.
    val feuille = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Uses remember, not rememberSaveable, so an open date dialog is lost if the activity is
    // recreated.
    val ouvrirEcheance = remember { mutableStateOf(false) }
    val aujourdhui = remember { aujourdHui() }
    val encaisse = Encaissement.encaisse(vente.total, vente.encaisseSaisi)
    // This reste drives every credit element below. All of them require reste > 0, so a zero or
    // negative reste hides the deadline, the debt and the reminder.
    val reste = vente.total - encaisse
    val aRendre = Encaissement.aRendre(vente.total, vente.encaisseSaisi)
    val requesterMontant = remember { androidx.compose.ui.focus.FocusRequester() }

    ModalBottomSheet(onDismissRequest = surFermer, sheetState = feuille, containerColor = couleurs.surface) {
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .padding(bottom = 12.dp)
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Le total à encaisser, mis en avant.
            Column(
                Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).background(couleurs.surfaceAlt).padding(14.dp),
            ) {
                Text("TOTAL À ENCAISSER", style = GezeTheme.optionsTypo.epure.captionLabel.copy(color = couleurs.onSurfaceMuted))
                Text(
                    Montants.mille(vente.total, devise),
                    style = GezeTheme.optionsTypo.epure.displayHero.copy(color = couleurs.onSurface),
                )
            }

            // Requests focus once the field's top, in window coordinates, lies below 60% of its
            // parent's height. For example, with a 1000 px parent and the field's top at 650 px,
            // focus is requested. With no parent, the bound is Float.MAX_VALUE, so focus is never
            // requested. This check runs on every layout pass, not just once.
            ChampMoney(
                label = "MONTANT ENCAISSÉ",
                valeur = vente.encaisseSaisi,
                surChangement = surEncaisse,
                avecDeviseGauche = devise,
                modifier = Modifier
                    .focusRequester(requesterMontant)
                    .onGloballyPositioned { pos ->
                        if (pos.boundsInWindow().top >
                            pos.parentLayoutCoordinates?.size?.height?.toFloat()?.times(0.6f) ?: Float.MAX_VALUE
                        ) {
                            requesterMontant.requestFocus()
                        }
                    },
            )

            // L'alerte crédit si le crédit est permis, sinon une explication.
            if (peutCredit) {
                // The client becomes mandatory as soon as part of the total stays unpaid.
                AlerteCredit(
                    obligatoire = reste > 0,
                    nompprofctif = vente.nompprofctif.isNotBlank(),
                    surChoisir = surChoisirClient,
                )
            } else {
                Text(
                    "Cette vente ne peut pas mettre de client. Choisis de quoi la couvrir pour l'inscrire au carnet.",
                    style = GezeTheme.optionsTypo.epure.captionLabel.copy(color = couleurs.onSurfaceMuted),
                )
            }

            // « Il paie quand ? » : on n'ouvre le calendrier qu'à sa demande, la date s'affiche ensuite.
            // Seule une vente à crédit (un reste non nul) porte une échéance : sinon on ne montre rien.
            if (reste > 0) {
                LigneEcheanceParDefaut(
                    echeance = vente.echeance,
                    surChoisir = { ouvrirEcheance.value = true },
                )
            }

            // Rendu monnaie : la différence, s'il y a trop-perçu.
            if (aRendre > 0) {
                LigneInfo("RENDU AU CLIENT", Montants.mille(aRendre, devise), couleurs.succes)
            }
            // Reste à crédit.
            if (reste > 0) {
                LigneInfo("RESTE EN DETTE", Montants.mille(reste, devise), couleurs.accent)
                // Sans échéance choisie, on le signale.
                if (vente.echeance == null && vente.nompprofctif.isNotBlank()) {
                    Text(
                        "Sans date choisie, " +
                            nomPFinalUnique(vente.nompprofctif) +
                            " complète son sester : le délai de sa dette recule d'autant.",
                        style = GezeTheme.optionsTypo.epure.captionLabel.copy(color = couleurs.onSurfaceMuted),
                    )
                }
            }
            // Le rappel la veille de l'échéance, quand une échéance et un reste existent.
            if (vente.echeance != null && reste > 0) {
                // The eve-of-deadline reminder only makes sense with both a date and an unpaid
                // remainder.
                RappelVeilleEcheance(checked = vente.rappelVeille, surChangement = surRappelVeille)
            }

            // Refus de licence : la raison, une phrase par ligne.
            if (refusLicence != null) {
                // Puts each sentence on its own line: "A. B." becomes "A.\nB.". A final period
                // with no following space is left as it is.
                Text(
                    refusLicence.raison.replace(". ", ".\n"),
                    style = GezeTheme.optionsTypo.epure.captionLabel.copy(color = couleurs.erreur),
                )
            }

            // Stays disabled while a save is in progress, for an empty cart, or when the licence
            // refuses the sale. This stops a second tap from submitting twice.
            BoutonPrimaire(
                texte = "ENREGISTRER LA VENTE",
                surClic = surValider,
                actifQuand = !enCours && vente.lignes.isNotEmpty() && refusLicence == null,
            )
        }
    }

    // Date de paiement : choisie dans le dialogue, qui se ferme ensuite.
    if (ouvrirEcheance.value) {
        // Dates before today cannot be picked. Clearing only closes the dialog; an echeance
        // already set is kept.
        DialogueDate(
            titre = "IL PAIE QUAND ?",
            valeur = vente.echeance,
            minimum = aujourdHui(),
            surChoix = {
                surEcheance(it)
                ouvrirEcheance.value = false
            },
            surEffacer = { ouvrirEcheance.value = false },
        )
    }
}
