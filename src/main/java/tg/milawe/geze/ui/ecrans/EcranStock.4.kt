package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.emptySet
import tg.milawe.geze.domain.LigneStock
import tg.milawe.geze.domain.Stock
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import tg.milawe.geze.ui.composants.VignetteInitiales
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Badge « À compter ».
 *  - [grande] = version plus grande ; sinon version compacte.
 */
@Composable
private fun PastilleACompter(grande: Boolean) {
    val c = GezeTheme.couleurs
    // A 99dp radius exceeds half of any height here, so the ends are fully round. Only the large
    // badge has a 32dp minimum height.
    Box(
        modifier = Modifier
            .heightIn(min = if (grande) 32.dp else 0.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(c.sortie.copy(alpha = if (c.sombre) 0.16f else 0.12f))
            .padding(
                horizontal = if (grande) 12.dp else 10.dp,
                vertical = if (grande) 0.dp else 2.dp
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            "À compter",
            color = c.sortie,
            fontSize = if (grande) 13.5.sp else 12.5.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/** Tuile de stock cliquable : initiales, nom, puis quantité ou badge « À compter ». */
@Composable
fun TuileStock(
    l: LigneStock,
    modifier: Modifier = Modifier,
    lignesNeuves: Set<String> = emptySet(),
    surClic: () -> Unit
) {
    val c = GezeTheme.couleurs
    // Order matters: clip comes before background and clickable so the fill and the ripple keep
    // the rounded corners. The highlight sits over the surface but under the border. Padding comes
    // last so the whole tile takes clicks. Semantics merges the children, so a screen reader
    // speaks only Stock.descriptionClaire.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .surbrillanceNouveaute(l.articleId, lignesNeuves)
            .border(1.dp, c.ligne, RoundedCornerShape(16.dp))
            .clickable { surClic() }
            .semantics(mergeDescendants = true) { contentDescription = Stock.descriptionClaire(l) }
            .padding(11.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            VignetteInitiales(l.nom, taille = 36.dp)
            Spacer(Modifier.width(9.dp))
            // weight(1f) keeps the name within the width left after the 36dp thumbnail and 9dp
            // gap, so long names end in an ellipsis.
            Text(
                l.nom,
                color = c.encre,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
        }
        // A line to count shows only the badge, without its quantity.
        if (Stock.aCompter(l)) {
            PastilleACompter(grande = false)
        } else {
            Text(
                "${l.stock} · ${Stock.motClair(l)}",
                color = teinteDe(l),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}
