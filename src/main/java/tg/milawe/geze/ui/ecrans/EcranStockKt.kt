/*
 * Builds the header band of the stock screen as a Compose column inside a parent column. All state
 * belongs to the caller: the band reads the article list, the current view, the density flag, the
 * query and the search-open flag, and reports user actions back only through the given callbacks.
 * The filter row measures its own width and window x-position into two shared int states, which
 * then size and place the dropdown panel. Search and filtering controls appear only when the user
 * may manage stock and the catalogue is not empty.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import tg.milawe.geze.domain.LigneStock
import tg.milawe.geze.domain.Stock
import tg.milawe.geze.domain.VueStock
import tg.milawe.geze.ui.composants.BasculeVueBandeau
import tg.milawe.geze.ui.composants.BoutonBandeau
import tg.milawe.geze.ui.composants.BoutonDeroulantBandeau
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.DeroulantBandeau
import tg.milawe.geze.ui.composants.OptionDeroulante

/**
 * Cream tint shared by the title and, at 72% alpha, by the subtitle.
 */
private val CREME = Color(0xFFF6F0E2)

// Top band of the EcranStock screen: the back button, the stock title and
// subtitle, the search button and field, and the filter selector.
@Composable
private fun ColumnScope.ecranStockBandeau(
    peutGerer: Boolean,
    articles: List<LigneStock>,
    succursaleChoisie: List<Stock>?,
    onRetour: () -> Unit,
    onQueryChange: (String) -> Unit,
    searchState: MutableState<Boolean>,
    widthState: MutableIntState,
    xState: MutableIntState,
    options: List<OptionDeroulante<VueStock>>,
    vue: VueStock,
    onVueChange: (VueStock) -> Unit,
    dense: Boolean,
    onDenseChange: (Boolean) -> Unit,
    query: String
) {
    // The outer column stacks the title row, the filter row and the search field 10 dp apart, with
    // 14 dp of side padding.
    Column(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button appears only when no branch stock list is chosen; once
            // succursaleChoisie is non-null the title row starts with the text.
            if (succursaleChoisie == null) BoutonBandeau("Revenir", surClic = onRetour) { modifier, teinte ->
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier = modifier, tint = teinte)
            }
            Column(Modifier.weight(1f)) {
                Text(
                    "Stock",
                    fontSize = 23.sp,
                    lineHeight = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    color = CREME
                )
                // Permission is checked before emptiness, so a user without rights sees "Les
                // quantités sont réservées" even with a full catalogue; only permitted users with
                // articles get the Stock.resume summary, cut to one line with an ellipsis.
                Text(
                    if (!peutGerer) "Les quantités sont réservées"
                    else if (articles.isEmpty()) "Rien au catalogue"
                    else Stock.resume(articles),
                    fontSize = 13.sp,
                    lineHeight = 17.sp,
                    color = CREME.copy(alpha = 0.72f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The search toggle's label and selected state both follow searchState, and a click
            // hands both onQueryChange and searchState to basculerRecherche.
            if (peutGerer && articles.isNotEmpty()) {
                BoutonBandeau(
                    if (searchState.value) "Fermer la recherche" else "Chercher un article",
                    searchState.value,
                    surClic = { basculerRecherche(onQueryChange, searchState) }
                ) { modifier, teinte ->
                    Icon(Icons.Filled.Search, contentDescription = null, modifier = modifier, tint = teinte)
                }
            }
        }
        // This uses the same condition as the search button, so the filter row and search field
        // exist only when that button is shown.
        if (peutGerer && articles.isNotEmpty()) {
            Row(
                Modifier.onGloballyPositioned { coordinates ->
                    widthState.intValue = coordinates.size.width
                    // The window x-position is rounded to whole pixels, so 14.6 becomes 15.
                    // Writing these states after layout makes the readers below recompose with the
                    // measured row.
                    xState.intValue = coordinates.positionInWindow().x.roundToInt()
                },
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // first throws if no option has valeur equal to vue, so options must contain the
                // current view.
                val vueOption = options.first { it.valeur == vue }
                // The panel takes its width and left edge from the measured row. Before the first
                // layout pass it uses whatever the caller initialised these states with.
                DeroulantBandeau(
                    options = options,
                    choisie = vue,
                    surChoisir = onVueChange,
                    description = "Filtre : ${vueOption.libelle}",
                    modifier = Modifier.weight(1f),
                    largeurPanneau = widthState.intValue,
                    gauchePanneau = xState.intValue
                ) { ouvert, tour ->
                    BoutonDeroulantBandeau(vueOption.libelle, ouvert, tour) { modifier, teinte ->
                        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null, modifier = modifier, tint = teinte)
                    }
                }
                // The density toggle shares the row with the dropdown, which takes all remaining
                // width through its weight.
                BasculeVueBandeau(dense, onDenseChange)
            }
            // The search field animates in and out with searchState and shows the caller's query.
            AnimatedVisibility(searchState.value) {
                ChampRecherche(query, "Nom ou code de l'article…", onQueryChange, Modifier, true, true)
            }
        }
    }
}
