package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Draws the sale suggestions as a grid of tiles, four per row,
// each tile showing a name and a price.
@Composable
private fun GrilleSuggestions(
    tuiles: List<SuggestionArticle>,
    devise: Devise,
    surChoix: (SuggestionArticle) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // chunked(4) splits the tiles into rows of at most four, keeping the last row short. For
        // example, 10 tiles give rows of 4, 4 and 2, and the last row gets 2 filler spacers. An
        // empty list draws no rows.
        for (rowArticles in tuiles.chunked(4)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card and each filler spacer takes weight 1f, so all four slots share the
                // row width equally.
                for (article in rowArticles) {
                    // Carte compacte : nom du produit et prix.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(couleurs.surface)
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                            .clickable { surChoix(article) }
                            .padding(horizontal = 4.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Long names stop at two lines with an ellipsis. Tiles in a row can still
                        // differ in height, which is why the row aligns them to the top.
                        Text(
                            text = article.nom,
                            color = couleurs.encre,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        Spacer(Modifier.height(3.dp))
                        // The "tnum" feature gives every digit the same width, so prices of equal
                        // length take the same width in each tile.
                        Text(
                            text = formatMontant(article.prixUnitaire, devise),
                            color = couleurs.or,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            style = TextStyle(fontFeatureSettings = "tnum"),
                        )
                    }
                }
                // Complète la ligne si elle n'est pas pleine, pour conserver
                // une largeur identique à chaque carte.
                repeat(4 - rowArticles.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
