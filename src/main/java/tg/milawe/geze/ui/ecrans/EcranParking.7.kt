package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.composants.TonAlerte
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun TexteSuppressionTicket(passage: ResumePassage) {
    Text("Supprimer le ticket ${passage.numeroTexte} ?")
}

@Composable
private fun TexteConfirmationPassage(
    passage: ResumePassage,
    montant: Long?,
    devise: Devise,
) {
    // The collected amount is only mentioned when one is known
    val encaissement = if (montant != null) {
        " L'encaissement de " + formatMontant(montant, devise) + " part avec."
    } else {
        ""
    }
    // The title gets a period, then the amount sentence when montant is known; that sentence
    // starts with its own space.
    Text(
        passage.titre + "." + encaissement +
            "\n\nLe ticket ne revient pas, et son numéro n'est pas réattribué.",
        lineHeight = 20.sp,
    )
}

@Composable
private fun BoutonSupprimer(
    etat: MutableState<Boolean>,
    onFermer: () -> Unit,
    onSupprimer: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(TonAlerte.ALARME.clair)
            .clickable {
                // etat is cleared before the optional delete callback runs, and onFermer is called
                // last, after that callback.
                etat.value = false
                // With a null onSupprimer, the click only clears etat and calls onFermer.
                onSupprimer?.invoke()
                onFermer()
            }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Supprimer", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}

@Composable
private fun BoutonAnnuler(
    etat: MutableState<Boolean>,
    couleur: Color,
) {
    // Unlike BoutonSupprimer, this only clears etat and calls no callback.
    Text(
        "Annuler",
        color = couleur,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { etat.value = false }
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

@Composable
fun CartePk(contenu: @Composable () -> Unit) {
    val entreprise = GezeTheme.couleurs
    // The clip and the border use the same 16dp radius, so the background and the outline share
    // one corner shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(entreprise.surface)
            .border(1.dp, entreprise.ligne, RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 2.dp),
        content = { contenu() },
    )
}

@Composable
fun FiletPk() {
    // Drawn in the same ligne colour as the CartePk border.
    Box(Modifier.fillMaxWidth().height(1.dp).background(GezeTheme.couleurs.ligne))
}
