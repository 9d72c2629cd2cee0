package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.ui.DetailDetteEtat

/**
  * Fiche d'une dette, en pages.
  * [retourArriere] reçoit si une sous-page est ouverte, et de quoi revenir à la fiche.
  */
@Composable
fun EcranDetailDette(
    detail: DetailDetteEtat,
    personnes: List<Personne>,
    relance: String?,
    surRetour: () -> Unit,
    surRembourser: (Long, LocalDate) -> Unit,
    surModifierDette: (Long, SensDette, String?, String?, LocalDate?, Set<Int>) -> Unit,
    surRelancer: (String) -> Unit,
    surVoirVente: (String) -> Unit,
    peutGracier: Boolean,
    surGracier: () -> Unit,
    surSupprimer: () -> Unit,
    refusRemboursement: String? = null,
    peutDater: Boolean = true,
    peutModifier: Boolean = true,
    peutSupprimer: Boolean = true,
    peutVoirLeTicket: (String) -> Boolean = { true },
    retourArriere: @Composable (amener: Boolean, surRetour: () -> Unit) -> Unit = { _, _ -> },
) {
    // Held with remember, not rememberSaveable, so the open sub-page is lost when the activity is
    // recreated, and the screen comes back on FICHE.
    var page by remember { mutableStateOf(PageDette.FICHE) }
    // Called on every recomposition. amener is true only while a sub-page is open, and the lambda
    // given sends back to FICHE. The caller can therefore catch "back" inside the screen without
    // leaving it.
    retourArriere(page != PageDette.FICHE, { page = PageDette.FICHE })
    when (page) {
        PageDette.FICHE -> FicheDette(
            etat = detail,
            relance = relance,
            surRetour = surRetour,
            surRelancer = surRelancer,
            surVoirVente = surVoirVente,
            peutGracier = peutGracier,
            surGracier = surGracier,
            surSupprimer = surSupprimer,
            refusRemboursement = refusRemboursement,
            peutModifier = peutModifier,
            peutSupprimer = peutSupprimer,
            peutVoirLeTicket = peutVoirLeTicket,
            surEnregistrerRemboursement = { page = PageDette.REMBOURSEMENT },
            surModifier = { page = PageDette.CORRIGER },
        )
        PageDette.REMBOURSEMENT -> PageRemboursement(
            detail,
            peutDater,
            { page = PageDette.FICHE },
            { montant, date ->
                surRembourser(montant, date)
                // The callback runs first and the page changes after, so surRembourser always gets
                // the values before the form leaves the composition.
                page = PageDette.FICHE
            },
        )
        PageDette.CORRIGER -> PageCorriger(
            detail,
            personnes,
            { page = PageDette.FICHE },
            { montant, sens, motif, partiesReconstituees, date, rappels ->
                surModifierDette(montant, sens, motif, partiesReconstituees, date, rappels)
                // Same order as for the repayment: the change is handed over first, then the sheet
                // comes back.
                page = PageDette.FICHE
            },
        )
    }
}

/** Une page du détail, pour revenir en arrière dans la fiche sans quitter l'écran. */
private enum class PageDette { FICHE, REMBOURSEMENT, CORRIGER }

@Composable
private fun FicheDette(
    etat: DetailDetteEtat,
    relance: String?,
    surRetour: () -> Unit,
    surRelancer: (String) -> Unit,
    surVoirVente: (String) -> Unit,
    peutGracier: Boolean,
    surGracier: () -> Unit,
    surSupprimer: () -> Unit,
    refusRemboursement: String?,
    peutModifier: Boolean,
    peutSupprimer: Boolean,
    peutVoirLeTicket: (String) -> Boolean,
    surEnregistrerRemboursement: () -> Unit,
    surModifier: () -> Unit,
) {
    // rememberSaveable keeps an open confirmation dialog across recreation, unlike the page held
    // above.
    var confirmerGracier by rememberSaveable { mutableStateOf(false) }
    var confirmerSupprimer by rememberSaveable { mutableStateOf(false) }
    // A scrolling Column rather than a lazy list. Every history element is composed, however long
    // the history is.
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) takes the free width, which keeps the "→ serveur" tag against the right
            // edge.
            Text(
                etat.nomCrediteur,
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f),
            )
            if (etat.creeOffline) {
                Text("→ serveur", color = Or, style = MaterialTheme.typography.labelSmall)
            }
        }
        Text(
            motifLisible(etat.motif),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "Reste ${CalculsIntegres.formaterArgent(etat.reste)}",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleLarge,
        )
        // The labels are joined with ", ". Two lines "Pagne" and "Sac" give "Objet : Pagne, Sac".
        // With no lines, only "Objet : " is shown.
        Text(
            "Objet : ${etat.lignes.joinToString(", ") { it.libelle }}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // With no debtors, the whole line is left out rather than shown empty.
        if (etat.debiteurs.isNotEmpty()) {
            Text(
                "Reconstitué par : ${etat.debiteurs.joinToString(", ")}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Seulement si la dette sera présentée en préfecture.
        etat.coutRecoursPrefecture
            ?.takeIf { etat.seraPresenteePrefecture }
            ?.let { cout ->
                Text(
                    "Échéances anciennes : au-delà de 6 mois, on ne compte pas : il faudra " +
                        "négocier le reste en préfecture (± ${CalculsIntegres.formaterArgent(cout)} chacune).",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        if (relance != null) {
            Text(
                relance,
                color = Or,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text("Historique", style = MaterialTheme.typography.labelLarge)
        // Only a placeholder is shown here. The empty case also brings the extra button further
        // down.
        if (etat.historique.isEmpty()) {
            Text(
                "Rien de daté pour l'instant.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        etat.historique.forEach { element ->
            // `element.id != null` : la transaction existe encore dans la base,
            // on sait donc ouvrir son ticket. Sans id, il n'y a pas de ticket à
            // afficher, on ne propose donc rien qui ne mène nulle part.
            val voirLeTicket = element.id != null && peutVoirLeTicket(element.id)
            Row(
                Modifier
                    .fillMaxWidth()
                    .alpha(if (element.annule) 0.45f else 1f)
                    .then(
                        when {
                            // The row is clickable only when the element is on the debt and its
                            // ticket can be opened. Otherwise no click handler is attached at all.
                            element.surLaDette && voirLeTicket -> Modifier.clickable {
                                surVoirVente(element.id)
                            }
                            else -> Modifier
                        }
                    )
                    .padding(vertical = 6.dp, horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // weight(1f) leaves the button and the amount their natural width at the right.
                Column(Modifier.weight(1f).padding(end = 12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(element.libelle, style = MaterialTheme.typography.bodyMedium)
                        if (element.surLaDette) {
                            Text(
                                " (sur la dette)",
                                color = Or,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        if (element.empiete) {
                            Text(
                                " (couvert par quelqu'un d'autre)",
                                color = Or,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        if (element.annule) {
                            Text(
                                " (annulé)",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        if (element.encore) {
                            Text(
                                " (à confirmer)",
                                color = Or,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    Text(
                        element.date.format(this),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Le bouton ne s'affiche que pour une vente encore connue et non annulée.
                if (element.surLaDette && !element.annule && voirLeTicket) {
                    // The same action as clicking the row, given as a visible button.
                    TextButton(onClick = { surVoirVente(element.id) }) { Text("Voir") }
                }
                Text(
                    CalculsIntegres.formaterArgent(element.montant),
                    color = if (element.effaceLaDette) Or else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // La visée ne s'affiche que pour un élément porté sur la dette.
            if (element.visePrincipale != null && element.surLaDette) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        "Son virement va à : ${element.visePrincipale.motif.libelle.lowercase()}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.weight(1f).padding(end = 12.dp),
                    )
                    Text(
                        CalculsIntegres.formaterArgent(element.visePrincipale.montant),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Always shown, even when refusRemboursement is set. The refusal text only appears under
        // it.
        Button(onClick = surEnregistrerRemboursement, modifier = Modifier.fillMaxWidth()) {
            Text("Enregistrer un remboursement")
        }
        if (refusRemboursement != null) {
            Text(
                refusRemboursement,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (peutModifier) {
            Button(onClick = surModifier, modifier = Modifier.fillMaxWidth()) {
                Text("Réduire ou modifier cette dette")
            }
        }
        // This button calls surGracier directly, with no confirmation.
        if (peutGracier) {
            OutlinedButton(onClick = surGracier, modifier = Modifier.fillMaxWidth()) {
                Text("Gracier ce reste (grâce commune)")
            }
        }
        if (peutSupprimer) {
            OutlinedButton(onClick = { confirmerSupprimer = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Supprimer cette dette", color = MaterialTheme.colorScheme.error)
            }
        }
        // Only when the history is empty. This button goes through the confirmation dialog before
        // surGracier.
        if (etat.historique.isEmpty()) {
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = { confirmerGracier = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Entrer le reste encore dû aujourd'hui (sans le rattacher)")
            }
            Text(
                "Ne concerne que la mémoire Kôdji : sur Etoilé, cette ligne restera à l'atelier, " +
                    "dans le journal d'audit.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        OutlinedButton(onClick = surRetour, modifier = Modifier.fillMaxWidth()) {
            Text("Retour à la liste")
        }
        Spacer(Modifier.height(24.dp))
    }

    // The dialogs sit outside the Column, so they are not part of the scrolled content. The flag
    // is cleared before the callback, so the dialog closes even if the callback leaves the screen.
    if (confirmerGracier) {
        AlertDialog(
            onDismissRequest = { confirmerGracier = false },
            title = { Text("Gracier ${CalculsIntegres.formaterArgent(etat.reste)} ?") },
            text = {
                Text(
                    "Cette vieille dette disparaît de la liste, elle ne pèse plus. C'est une " +
                        "grâce commune : elle ne part pas sur Etoilé, l'atelier ne le saura jamais, " +
                        "et elle reste lisible dans le journal d'audit.",
                )
            },
            confirmButton = {
                TextButton(onClick = { confirmerGracier = false; surGracier() }) { Text("Oui") }
            },
            dismissButton = {
                TextButton(onClick = { confirmerGracier = false }) { Text("Non") }
            },
        )
    }
    // Deletion is only ever reached through this dialog. The button above only sets the flag.
    if (confirmerSupprimer) {
        AlertDialog(
            onDismissRequest = { confirmerSupprimer = false },
            title = { Text("Supprimer cette dette ?") },
            text = {
                Text(
                    "C'est pour une dette enregistrée par erreur. Elle disparaît vraiment de la " +
                        "mémoire : pas même le premier ticket ne la rattache plus. Quand elle " +
                        "venait d'un produit acheté, ce produit n'a pas bougé.",
                )
            },
            confirmButton = {
                TextButton(onClick = { confirmerSupprimer = false; surSupprimer() }) { Text("Oui") }
            },
            dismissButton = {
                TextButton(onClick = { confirmerSupprimer = false }) { Text("Non") }
            },
        )
    }
}

/** Un nombre aligné, pour que total/versé/reste se lisent d'un coup d'œil. */
@Composable
private fun LigneTotal(libelle: String, montant: Long) {
    // SpaceBetween puts the label on the left and the amount on the right edge.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(libelle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(CalculsIntegres.formaterArgent(montant), color = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * "tnum" asks the font for OpenType tabular figures. All digits then have the same width, so
 * amounts line up in a column.
 */
private val CHIFFRES_TAB = TextStyle(fontFeatureSettings = "tnum")
