package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

private val SORTIE_ALERTE = Color(0xFFB0523B)

/**
 * Ligne de choix cliquable : libellé, mis en gras et coché (✓) quand
 * elle est active.
 */
@Composable
private fun LigneChoixRayon(libelle: String, actif: Boolean, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = surClic)
            .padding(horizontal = 4.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            libelle,
            modifier = Modifier.weight(1f),
            color = if (actif) couleurs.or else couleurs.encre,
            fontSize = 14.sp,
            fontWeight = if (actif) FontWeight.Bold else FontWeight.Normal
        )
        if (actif) Text("✓", color = couleurs.or, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Vide le comptoir, avec confirmation en deux temps : un premier toucher
 * déroule "Tout vider ? Oui / Non" en place, le second seulement vide.
 */
@Composable
private fun ViderLeComptoir(
    demande: Boolean, surDemander: () -> Unit, surAnnuler: () -> Unit, surVider: () -> Unit
) {
    val couleurs = GezeTheme.couleurs
    // The caller owns `demande` and has to reset it after `surVider` or `surAnnuler`. Otherwise
    // the confirmation row stays open.
    if (!demande) {
        PuceAction("Vider", couleurs.attenue, couleurs.ligne, "Vider le comptoir", surDemander)
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Tout vider ?", color = SORTIE_ALERTE, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
            // "Oui" takes the alert colour for both text and border, so the destructive choice
            // stands apart from the neutral "Non".
            PuceAction("Oui", SORTIE_ALERTE, SORTIE_ALERTE, "Confirmer, vider le comptoir", surVider)
            Spacer(Modifier.width(6.dp))
            PuceAction("Non", couleurs.attenue, couleurs.ligne, "Annuler", surAnnuler)
        }
    }
}

/** Petite puce d'action (Vider / Oui / Non). */
@Composable
private fun PuceAction(texte: String, encre: Color, trait: Color, libelle: String, surClic: () -> Unit) {
    Text(
        texte,
        modifier = Modifier
            .clip(RoundedCornerShape(99.dp))
            .border(1.dp, trait, RoundedCornerShape(99.dp))
            .clicNomme(libelle, surClic = surClic)
            .padding(horizontal = 13.dp, vertical = 8.dp),
        color = encre,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold
    )
}
