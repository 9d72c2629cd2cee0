package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Retard
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.composants.IcAlerte
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Late-payment link row: a dashed rounded box with an alert icon,
// the amount owed, and a chevron.
@Composable
private fun LienRetard(
    rythme: Rythme,
    retard: Retard,
    devise: Devise,
    onClick: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // Captured here because the drawBehind lambda runs in the draw phase, outside composition.
    val ligne = c.ligne
    // Click handling comes after the clip and outline but before padding, so taps on the padded
    // area also count.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .drawBehind {
                // Uses the same 16.dp radius as the clip, so the dashed outline follows the
                // clipped corners. The dash lengths are raw pixels, 6 on and 6 off, so they don't
                // scale with screen density.
                val r = 16.dp.toPx()
                drawRoundRect(
                    color = ligne,
                    cornerRadius = CornerRadius(r, r),
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)),
                    ),
                )
            }
            .clicNomme("Choisir comment continuer", onClick = { onClick() })
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcAlerte(Modifier.size(18.dp), c.or)
        // Weight 1 gives the text column all leftover width, which keeps the chevron at the right
        // edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                "Il manque ${formatMontant(retard.manque, devise)} — ça arrive.",
                color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Rattraper ou repousser : choisis comment tu continues.",
                color = c.attenue, fontSize = 13.sp,
            )
        }
        IcChevron(Modifier.size(16.dp), c.attenue)
    }
}
