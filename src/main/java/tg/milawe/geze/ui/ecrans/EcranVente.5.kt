package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcHistorique
import tg.milawe.geze.ui.theme.GezeTheme

// Lists the suggested articles, each with a status icon, its name and its price.
@Composable
private fun ListeSuggestions(
    list: List<SuggestionArticle>,
    devise: Devise,
    surChoix: (SuggestionArticle) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        // An empty list draws nothing.
        list.forEach { suggestion ->
            val descr = if (suggestion.articleId != null) "Article enregistré" else "Déjà vendu"
            // Clip comes before clickable so the press ripple keeps the rounded corners; padding
            // comes after, so the padded area is also tappable.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Choisir cet article") { surChoix(suggestion) }
                    .padding(horizontal = 8.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The two kinds of suggestion differ only by icon, so the description tells screen
                // readers which one this is.
                val icoMod = Modifier.size(18.dp).semantics { contentDescription = descr }
                if (suggestion.articleId != null) IcCategorie("vente", icoMod, couleurs.or)
                else IcHistorique(icoMod, couleurs.attenue)
                Spacer(Modifier.width(10.dp))
                // Weight 1 gives the name only the width the price leaves, so a long name ends in
                // an ellipsis instead of pushing the price out.
                Text(
                    text = suggestion.nom,
                    color = couleurs.encre,
                    fontSize = 15.sp,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // "tnum" requests tabular figures, so all digits share one width and prices line
                // up from row to row.
                Text(
                    text = formatMontant(suggestion.prixUnitaire, devise),
                    color = couleurs.or,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
            }
        }
    }
}
