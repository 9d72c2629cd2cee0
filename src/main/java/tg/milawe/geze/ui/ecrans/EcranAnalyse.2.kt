package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Chiffres à chasse fixe pour aligner les montants.
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

/** Carte montant : ligne titre/variation, entrées, sorties, séparateur, solde. */
@Composable
private fun CarteMontant(etat: AnalyseEtat) {
    val c = GezeTheme.couleurs
    // The variation is computed from outflows (sorties), not from the balance. It can be null, in
    // which case no badge is drawn.
    val delta = deltaPourcent(etat.sorties, etat.comparaisonPrecedente)
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(c.fond).padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes the spare width, pushing the badge to the right edge.
            Text(etat.titre, color = c.attenue, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.weight(1f))
            // The badge needs both the availability flag and a non-null delta.
            if (etat.comparaisonDisponible && delta != null) {
                // Zero gets "+". The minus is the typographic "−", not a hyphen, and abs() stops
                // the sign from appearing twice: a delta of -12 shows "−12%".
                val signe = if (delta >= 0) "+" else "−"
                Text("$signe${kotlin.math.abs(delta)}%",
                    color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clip(RoundedCornerShape(99.dp))
                        .background(c.or.copy(alpha = 0.13f))
                        .padding(horizontal = 9.dp, vertical = 5.dp))
            }
        }
        Spacer(Modifier.height(10.dp))
        LigneFlux("Entré", etat.entrees, c.entree, true, etat)
        Spacer(Modifier.height(10.dp))
        LigneFlux("Sorti", etat.sorties, c.sortie, false, etat)
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
        Spacer(Modifier.height(11.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) right-aligns the balance, whether shown or masked.
            Text("Solde", color = c.attenue, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Or en sombre, encre en clair.
            val couleurSolde = if (c.sombre) c.or else c.encre
            // When masked, the slot count comes from the same net amount and currency, so the
            // masked width follows the hidden amount.
            if (etat.masque) {
                MasqueFentes(
                    couleur = couleurSolde, hauteur = 20.dp,
                    fentes = fentesPour(etat.net, etat.devise),
                )
            } else {
                Text(formatMontant(etat.net, etat.devise),
                    color = couleurSolde, fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold, style = chiffresTab)
            }
        }
    }
}
