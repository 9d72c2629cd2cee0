package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.LigneStock
import tg.milawe.geze.domain.Stock
import tg.milawe.geze.ui.composants.VignetteInitiales
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * A row is highlighted when its articleId is in lignesNeuves. Screen readers hear the row as one
 * item, read from Stock.descriptionClaire.
 */
@Composable private fun LigneDeStock(stock: LigneStock, lignesNeuves: Set<String> = emptySet(), surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // Modifier order matters: clip comes before background and clickable, so both the fill and the
    // ripple keep the rounded corners. The highlight comes after background so it is drawn over
    // the surface, and padding comes last so the whole row, padding included, takes the tap.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 64.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .surbrillanceNouveaute(stock.articleId, lignesNeuves)
            .border(1.dp, c.ligne, RoundedCornerShape(16.dp))
            .clickable(onClick = surClic)
            .semantics(mergeDescendants = true) { contentDescription = Stock.descriptionClaire(stock) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        VignetteInitiales(stock.nom, size = 42.dp, shape = RoundedCornerShape(12.dp), fontSize = 14.sp)
        // The weight gives the name and rayon column all leftover width, and the single-line
        // ellipsis stops a long name from pushing the count off the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                stock.nom, color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                lineHeight = 20.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            Text(
                stock.rayon, color = c.attenue, fontSize = 13.sp,
                lineHeight = 17.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
        // A row that needs counting shows only the badge, with no number or word.
        if (Stock.aCompter(stock)) {
            PastilleACompter(true)
        } else {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(1.dp)) {
                // Le chiffre et son mot dans une seule teinte.
                val ton = teinteDe(stock)
                Text(
                    "${stock.stock}", color = ton, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 24.sp,
                )
                Text(
                    Stock.motClair(stock),
                    // Sans niveau, le mot reste atténué.
                    color = if (stock.niveau == null) c.attenue else teinteDe(stock),
                    fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, lineHeight = 16.sp, maxLines = 1,
                )
            }
        }
    }
}

/** Une phrase d'état, en texte atténué. */
@Composable private fun MotStock(phrase: String) = Text(
    phrase,
    modifier = Modifier.padding(horizontal = 22.dp, vertical = 26.dp),
    color = GezeTheme.couleurs.attenue, fontSize = 13.sp, lineHeight = 19.sp,
)
