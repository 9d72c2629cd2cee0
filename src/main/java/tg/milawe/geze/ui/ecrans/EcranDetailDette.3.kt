package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.IcBulle
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.theme.GezeColors

// Lays out the sections of a debt's detail sheet.
private fun LazyListScope.ficheDetteContenu(
    dette: LigneDette,
    etat: DetailDetteEtat,
    afficherAction: Boolean,
    message: String?,
    onEnregistrer: () -> Unit,
    colors: GezeColors,
    libelleRelance: String?,
    onRelancer: (String) -> Unit,
    onVoirVente: (String) -> Unit,
    onImprimerVente: (String) -> Unit,
    detaille: Boolean,
    relancable: Boolean,
    onPayer: () -> Unit,
    etatRestant: MutableState<Boolean>,
    onFermer: () -> Unit,
    etatAction: MutableState<Boolean>,
) {
    // Cartes foncées
    item {
        Spacer(Modifier.height(0.dp))
        CarteFonceeDette(etat)
    }

    // CTA Enregistrer + Relancer
    if (!dette.soldee) {
        // Settled debts get neither the repayment button nor the reminder button.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The button is disabled whenever a message is present, and that same message is
                // shown underneath so the user sees why.
                BoutonPrincipal(
                    libelle = "Enregistrer un remboursement",
                    actif = message == null,
                    onClic = onEnregistrer,
                )
                if (message != null) {
                    Text(
                        message,
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.attenue,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                if (libelleRelance != null) {
                    BoutonClair("Relancer", icone = { IcBulle(Modifier.size(18.dp), colors.encre) }) {
                        // The callback receives the label checked just above, never null.
                        onRelancer(libelleRelance)
                    }
                }
            }
        }
    }

    // Vente liée
    etat.vente?.let { vente -> item { ficheDetteVente(vente, etat, onVoirVente, onImprimerVente) } }

    // Historique
    item {
        Column {
            TitrePartie("MOUVEMENTS")
            // Every movement is composed inside this one lazy item, so the whole history is laid
            // out together rather than row by row.
            etat.mouvements.forEach { op -> LigneMouvement(op, detaille = detaille, etat = etat) }
        }
    }

    // Restant à régler
    etat.vente?.let { vente ->
        if (dette.restant > 0) {
            // Shown only when the debt has a linked sale and something is still owed. A debt
            // without a sale never gets this section, whatever its balance.
            item { ficheDetteRestant(dette, etat, relancable, colors, vente, onPayer, etatRestant) }
        }
    }

    // Fiche de confirmation contextuelle
    if (afficherAction) {
        item { ficheDetteAction(colors, onFermer, etatAction) }
    }

    // Bottom padding after the last section.
    item { Spacer(Modifier.height(8.dp)) }
}
