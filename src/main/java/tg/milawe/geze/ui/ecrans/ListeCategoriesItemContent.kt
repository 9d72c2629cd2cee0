/*
 * Draws one lazy-list row for a category that can be reactivated. The item at the given index is
 * cast to Categorie and shown with its round icon and its name, followed by a tappable "Réactiver"
 * label. Tapping the label passes the category's id to surReactiver through
 * ReactiverCategorieAction.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.border
import tg.milawe.geze.ui.composants.RondCategorie
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeColors

private class ListeCategoriesItemContent(
    private val items: List<Any?>,
    private val colors: GezeColors,
    private val surReactiver: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // Precondition: every element of items is a Categorie, since any other type makes this
        // cast throw ClassCastException.
        val categorie = items[p2] as Categorie
        // Clip and border share the same 16 dp corner shape, so the outline follows the rounded
        // row.
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                .border(1.dp, colors.ligne, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RondCategorie(categorie.icone, 38.dp)
            // Weight 1f lets the name take all leftover width, which pushes the label to the row's
            // end.
            Text(
                categorie.nom,
                modifier = Modifier.weight(1f),
                color = colors.encre2,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The action is remembered per surReactiver and categorie, so a new click handler is
            // built only when either one changes.
            Text(
                "Réactiver",
                color = colors.or,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .clicNomme(
                        "Réactiver ${categorie.nom}",
                        surClic = remember(surReactiver, categorie) { ReactiverCategorieAction(surReactiver, categorie) },
                    )
                    .padding(horizontal = 6.dp, vertical = 8.dp),
            )
        }
    }
}
