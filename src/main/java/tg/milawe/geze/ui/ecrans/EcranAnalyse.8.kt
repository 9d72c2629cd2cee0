package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import tg.milawe.geze.domain.ArticleVendu
import tg.milawe.geze.ui.AnalyseEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Tabular figures so that amounts line up.
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

// Draws a single sold-article line: its name, its amounts and a bar
// showing its share of the maximum.
@Composable
private fun LigneArticleVendu(
    vendu: ArticleVendu,
    maxi: Long,
    surChiffre: Boolean,
    etat: AnalyseEtat,
) {
    val c = GezeTheme.couleurs
    // The bar measures either turnover or quantity, so maxi must be taken over the same measure.
    val base = if (surChiffre) vendu.chiffre else vendu.quantite
    // A zero or negative maximum gives an empty bar instead of dividing by zero; e.g. base 2 500
    // with maxi 10 000 gives 0.25.
    val ratio = if (maxi <= 0) 0f else base.toFloat() / maxi
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 3.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(c.fond)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The weight lets the name give up width first, so the amount beside it is never
                // squeezed; long names stay on one line.
                Text(
                    vendu.designation,
                    modifier = Modifier.weight(1f),
                    color = c.encre,
                    fontSize = 12.5.sp,
                    maxLines = 1,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    formatMontant(vendu.chiffre, etat.devise),
                    color = c.encre,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = chiffresTab,
                )
            }
            Spacer(Modifier.height(3.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only exactly 1 takes the singular; 0 reads "0 unités".
                val qte = if (vendu.quantite == 1L) "1 unité" else "${vendu.quantite} unités"
                val fois = if (vendu.nbTickets == 1) "vendu 1 fois" else "vendu ${vendu.nbTickets} fois"
                Text(
                    "$qte · $fois",
                    color = c.attenue,
                    fontSize = 11.sp,
                )
                // La marge n'apparaît que si elle est connue.
                vendu.marge?.let {
                    // A zero margin is shown in the income colour, like a gain.
                    Text(" · marge ~", color = c.attenue, fontSize = 10.5.sp)
                    Text(
                        formatMontant(it, etat.devise),
                        color = if (it >= 0) c.entree else c.sortie,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        style = chiffresTab,
                    )
                }
            }
            Spacer(Modifier.height(5.dp))
            // The track and the fill share the same height and rounding, so the fill's ends match
            // the track's.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(c.ligne),
            ) {
                // Clamped so that a base above maxi, or a negative one, still draws within the
                // track.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(ratio.coerceIn(0f, 1f))
                        .height(4.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(c.entree.copy(alpha = 0.65f)),
                )
            }
        }
    }
}
