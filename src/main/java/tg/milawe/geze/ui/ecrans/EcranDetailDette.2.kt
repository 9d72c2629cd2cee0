/*
 * Shows the detail screen for one debt, built from a DetailDetteEtat. A fixed back header sits
 * above a lazy list of cards: the debt itself, its due date, the sale it came from, the creditor
 * actions and the repayment history. Navigation and every change to the data go back to the caller
 * through the callbacks. The only state held here is two local booleans that open the repayment
 * dialog and the deletion dialog. Permission flags and the peutVoirLeTicket predicate decide which
 * buttons and links appear, and EnteteRemboursement draws each history row.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.IcCrayon
import tg.milawe.geze.ui.composants.clicNomme

/** Fiche d'une dette : en-tête, montant, échéance, et historique des remboursements.
 *  Les actions créancier (relancer, gracier, supprimer) et le lien vers le ticket dont
 *  la dette est née sont affichés selon les droits. */

@Composable
private fun FicheDette(detail: DetailDetteEtat,
                       relance: String,
                       surRetour: () -> Unit,
                       surRelancer: (String) -> Unit,
                       surVoirVente: (String) -> Unit,
                       peutGracier: Boolean,
                       surGracier: () -> Unit,
                       surSupprimer: () -> Unit,
                       refusRemboursement: String,
                       peutModifier: Boolean,
                       peutSupprimer: Boolean,
                       peutVoirLeTicket: (String) -> Boolean,
                       surRembourserOuvrir: () -> Unit,
                       surCorrigerOuvrir: () -> Unit) {
    val couleurs = tg.milawe.geze.ui.theme.GezeTheme.couleurs
    val ligne = detail.ligne
    // Only ON_ME_DOIT debts count as owed to the user, and this flag alone controls whether
    // Relancer and Gracier can appear.
    val onMeDoit = ligne.dette.sens == tg.milawe.geze.domain.SensDette.ON_ME_DOIT
    // remember keeps both dialog flags across recompositions, but they return to false when the
    // screen leaves composition. The repayment flag is opened by the main button, and the deletion
    // flag is opened by the delete button.
    var dialogueRemboursement by remember { mutableStateOf(false) }
    var dialogueSuppression by remember { mutableStateOf(false) }
    // The root column fills the screen under the system bars. The header keeps its own height, and
    // the list below takes the rest through weight(1f).
    androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.fillMaxSize().background(couleurs.surface).systemBarsPadding(), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start, ) {
        EnteteRetour(titre = "Détail de la dette", surRetour = surRetour, actions = {
            if (peutModifier) {
                // The edit entry is a 44dp circular tap target holding a 20dp pencil icon, and
                // clicNomme gives it the label "Corriger la dette".
                androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.size(44.dp).clip(CircleShape).clicNomme("Corriger la dette", surClic = { surCorrigerOuvrir() }), contentAlignment = androidx.compose.ui.Alignment.Center, ) { IcCrayon(modifier = androidx.compose.ui.Modifier.size(20.dp), couleur = couleurs.encre2) }
            }
        })
        // Items are emitted conditionally inside the LazyColumn builder, so a section that does
        // not apply to this debt produces no item and leaves no gap in the 14dp spacing.
        androidx.compose.foundation.lazy.LazyColumn(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(14.dp), modifier = androidx.compose.ui.Modifier.weight(1f).padding(horizontal = 20.dp), ) {
            item { CarteDette(ligne = ligne) }

            // Échéance.
            val echeance = ligne.dette.echeanceMs
            // A debt without a due date shows no Échéance card at all.
            if (echeance != null) {
                item { Carte { ChampTexte(label = "Échéance", valeur = tg.milawe.geze.domain.DateTempsL10n.formaterDate(echeance)) } }
            }

            // Le ticket dont la dette est née ; lien seulement si le ticket est consultable.
            if (ligne.dette.venteId.isNullOrEmpty().not()) {
                // venteId is known to be non-empty here, so orEmpty only satisfies the type. The
                // shown time is the linked sale's timestamp, or the debt's creation time when
                // venteLiee is null. The ticket number falls back to ligne.libelleTicket in the
                // same way. lienActif, taken from peutVoirLeTicket, is passed as modifiable next
                // to the click callback.
                item { ContenuSection(titre = "Vente d'origine", pictoPrincipal = Picto.CAISSE) { Carte { val lienTicket = ligne.dette.venteId.orEmpty(); val lienActif = peutVoirLeTicket(lienTicket); androidx.compose.foundation.layout.Column { androidx.compose.material3.Text(text = tg.milawe.geze.domain.DateTempsL10n.formaterDateHeure(detail.venteLiee?.horodatageMs ?: ligne.dette.creeeMs), style = tg.milawe.geze.ui.theme.GezeTheme.typo.corps, color = couleurs.encre, ) ; ChampTexte(label = "Ticket", valeur = detail.venteLiee?.numeroTicket ?: ligne.libelleTicket, modifiable = lienActif, surCliquer = { surVoirVente(lienTicket) }, ) } } } }
            }

            // Action principale : encaisser un remboursement.
            if (ligne.reste > 0L) {
                // The button exists only while reste is strictly positive. A fully repaid debt
                // with reste 0 shows no button.
                item {
                    // The click only opens the local dialog. surRembourserOuvrir is called from
                    // that dialog's confirmation, and refusRemboursement is shown there as its
                    // error.
                    BoutonPrincipal(libelle = "Encaisser un remboursement", onClick = { dialogueRemboursement = true })
                }
            }

            // Actions créancier, selon les droits.
            if (onMeDoit || peutSupprimer) {
                // The card is emitted only when at least one button inside it will show. For
                // example, a debt that is not ON_ME_DOIT, with peutSupprimer false, gets no card.
                item {
                    Carte {
                        androidx.compose.foundation.layout.Column {
                        if (onMeDoit) BoutonSecondaire(libelle = "Relancer", onClick = { surRelancer(relance) }, )
                        // Forgiving a debt requires both the creditor direction and the
                        // peutGracier permission.
                        if (onMeDoit && peutGracier) BoutonFantome(libelle = "Gracier — oublier cette dette", onClick = surGracier, )
                        // Deleting goes through a destructive confirmation dialog, and
                        // surSupprimer runs only when the user confirms there.
                        if (peutSupprimer) BoutonFantome(libelle = "Supprimer cette dette", onClick = { dialogueSuppression = true }, )
                    }
                    }
                }
            }

            // Historique.
            item { ContenuSection(titre = "Remboursements", pictoPrincipal = Picto.RECEVOIR) { if (detail.remboursements.isEmpty()) { Carte { androidx.compose.material3.Text(text = "Aucun remboursement pour le moment.", style = tg.milawe.geze.ui.theme.GezeTheme.typo.corps, color = couleurs.encre2, modifier = androidx.compose.ui.Modifier.fillMaxWidth(), textAlign = androidx.compose.ui.text.style.TextAlign.Center, ) } } else { androidx.compose.foundation.layout.Column { detail.remboursements.forEachIndexed { index, rembArg -> EnteteRemboursement(rembArg = rembArg) ; if (index < detail.remboursements.size - 1) androidx.compose.material3.HorizontalDivider(color = couleurs.ligne, ) } } } } }
        }

        // Dialogue : encaisser un remboursement.
        if (dialogueRemboursement) { DialogueRemboursement(ligne = ligne, erreur = refusRemboursement, surConfirmer = surRembourserOuvrir, surFermer = { dialogueRemboursement = false }, ) }

        // Dialogue : supprimer la dette.
        if (dialogueSuppression) { DialogueConfirmation(titre = "Supprimer cette dette ?", message = "Elle disparaîtra de votre application. Aucune vente n'est modifiée (G6-2) ; le journal comptable matérialisera l'annulation quand le serveur joindra.", libelleConfirmer = "Supprimer", entrainerDestructeur = true, surConfirmer = surSupprimer, surFermer = { dialogueSuppression = false }, ) }
    }
}

/**
 * Draws one repayment as a row: its date and time, plus who recorded it when that is known, on the
 * left, and the amount in CFA in vertGuinee on the right.
 */
@Composable
private fun EnteteRemboursement(rembArg: RembArg) {
    val couleurs = tg.milawe.geze.ui.theme.GezeTheme.couleurs
    androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, ) {
        // weight(1f) gives the text column all the leftover width, which pushes the amount to the
        // right edge.
        androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.weight(1f), ) {
            androidx.compose.material3.Text(text = tg.milawe.geze.domain.DateTempsL10n.formaterDateHeure(rembArg.rem.atMs), style = tg.milawe.geze.ui.theme.GezeTheme.typo.corps, color = couleurs.encre, )
            // The "par …" line is skipped when enregistreParId is null or empty, so the row then
            // shows only the date.
            if (rembArg.rem.enregistreParId.isNullOrEmpty().not()) {
                androidx.compose.material3.Text(text = "par ${rembArg.rem.enregistreParId}", style = tg.milawe.geze.ui.theme.GezeTheme.typo.petit, color = couleurs.encre2, )
            }
        }
        androidx.compose.material3.Text(text = tg.milawe.geze.domain.L10n.cfa(rembArg.rem.montant), style = tg.milawe.geze.ui.theme.GezeTheme.typo.corpsGras, color = couleurs.vertGuinee, )
    }
}
