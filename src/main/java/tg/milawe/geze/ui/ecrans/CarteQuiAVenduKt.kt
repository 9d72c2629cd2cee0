package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.VendeurDeLaPeriode
import tg.milawe.geze.ui.formatMontant

private val ECRIT = Color.White
/**
 * Softer white for the name, so the amount below stands out.
 */
private val ECRIT_DOUX = Color.White.copy(alpha = 0.76f)
private val OR_CHOISI = Color(0xFFD8B45E)

// Draws a single seller's tile: a bordered, clickable card with the seller's name and the amount sold.
@Composable
private fun PastilleVendeur(
    periode: VendeurDeLaPeriode, choisie: Boolean, pale: Boolean, devise: Devise,
    modifier: Modifier = Modifier,
    surClic: () -> Unit
) {
    val p = couleursDe(periode.teinte)
    val nom = if (periode.estMoi) "Vous" else periode.nom
    // Modifier order matters: clip comes before background and clickable, so the fill and the
    // press ripple keep the rounded corners, and padding comes last, so the whole tile stays the
    // touch target.
    Row(
        modifier = modifier
            .heightIn(min = 52.dp)
            .alpha(if (pale) 0.55f else 1f)
            .clip(RoundedCornerShape(12.dp))
            .background(p.cadre)
            .border(2.5.dp, if (choisie) OR_CHOISI else Color.Transparent, RoundedCornerShape(12.dp))
            .semantics(mergeDescendants = false) {
                // The same name shown on screen, "Vous" for the current user, is read out by
                // screen readers.
                contentDescription = "Voir les articles de $nom"
                // Reports the gold-bordered tile as the selected one to accessibility services.
                selected = choisie
            }
            .clickable(onClickLabel = "Voir ses articles", onClick = surClic)
            .padding(6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RondPersonne(periode, p, 28, false)
        Spacer(Modifier.width(6.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                nom, color = ECRIT_DOUX, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 15.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Text(
                formatMontant(periode.vendu, devise), color = ECRIT, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, lineHeight = 17.sp, style = TextStyle(fontFeatureSettings = "tnum")
            )
        }
    }
}
