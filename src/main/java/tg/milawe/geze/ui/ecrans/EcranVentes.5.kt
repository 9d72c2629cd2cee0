package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * The whole rounded row is the click target, with the name above its smaller description.
 */
@Composable
private fun LigneRecu(
    nom: String,
    quoi: String,
    surClic: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // The wrapper is rebuilt only when surClic changes, so clickable keeps the same lambda across
    // recompositions.
    val clic = remember(surClic) { { surClic() } }
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable(onClick = clic)
                .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes all the row's remaining width so long text wraps.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = nom,
                color = c.encre,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = quoi,
                color = c.attenue,
                fontSize = 11.5.sp,
                lineHeight = 16.sp,
            )
        }
    }
}

/**
 * Picks the buttons for a receipt from its format and whether a printer is set, then adds a
 * caption matching them.
 */
@Composable
private fun BoutonsDuRecu(
    choix: RecuPdf.ChoixRecu,
    imprimanteChoisie: Boolean,
    impressionEnCours: Boolean,
    surEnvoyer: () -> Unit,
    surImprimerTexte: () -> Unit,
    surImprimerAilleurs: () -> Unit,
) {
    val c = GezeTheme.couleurs
    Spacer(Modifier.height(7.dp))
    // Deux formats : dessin (image, PDF) et texte (thermique).
    when {
        // Order matters: a choice that is both a drawing and text falls into this branch, never
        // the text one. The caption below keeps the same order.
        choix.imprimeEnDessin -> {
            if (imprimanteChoisie) {
                BoutonImprimer(
                    actif = true,
                    impressionEnCours = impressionEnCours,
                    surClic = surImprimerTexte,
                )
                // This gap exists only when the print button sits above the send button.
                Spacer(Modifier.height(6.dp))
            }
            // Même si une imprimante est réglée, le reçu s'envoie aussi.
            BoutonSecondaire(
                texte = "Envoyer le reçu",
                modifier = Modifier.fillMaxWidth(),
                surClic = { surEnvoyer() },
            )
        }
        // Text with no printer set falls back to the phone's own printing, not to sending.
        choix.texte ->
            if (imprimanteChoisie) {
                BoutonImprimer(
                    actif = true,
                    impressionEnCours = impressionEnCours,
                    surClic = surImprimerTexte,
                )
            } else {
                BoutonSecondaire(
                    texte = "Imprimer",
                    modifier = Modifier.fillMaxWidth(),
                    surClic = { surImprimerAilleurs() },
                )
            }
        else ->
            BoutonSecondaire(
                texte = "Envoyer le reçu",
                modifier = Modifier.fillMaxWidth(),
                surClic = { surEnvoyer() },
            )
    }
    Spacer(Modifier.height(6.dp))
    Text(
        text =
            when {
                // Each case matches the button branch above for the same flags, so the caption
                // always describes the buttons shown.
                choix.imprimeEnDessin && imprimanteChoisie ->
                    "${choix.libelle} sort de votre imprimante, en dessin noir et blanc — et s'envoie en image ou en PDF."
                choix.imprimeEnDessin ->
                    "Aucune imprimante Bluetooth réglée : ${choix.libelle} s'envoie en image ou en PDF."
                choix.texte && imprimanteChoisie ->
                    "${choix.libelle} sort de votre imprimante."
                choix.texte ->
                    "Aucune imprimante Bluetooth réglée. L'impression passe par le téléphone : Wi-Fi, USB, ou « Enregistrer au format PDF »."
                else ->
                    "${choix.libelle} · en image pour la discussion, en PDF pour garder et imprimer. La thermique, elle, ne sort que le texte."
            },
        color = c.attenue,
        fontSize = 11.sp,
        lineHeight = 16.sp,
    )
}
