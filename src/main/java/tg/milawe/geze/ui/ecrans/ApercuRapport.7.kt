package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.TableauRapport

private val ENCRE_PDF = Color(0xFF1A1612)
private val FILET_PDF = Color(0xFFE4DED6)

// Une ligne du tableau de l'aperçu PDF : une cellule par colonne, puis un filet de séparation.
@Composable
private fun ligne(
    largeurTotale: Dp,
    rapport: TableauRapport,
    largeurs: List<Dp>,
    fond: Color,
    gras: Boolean,
    taille: Float,
    texte: (Int) -> String,
) {
    Row(
        modifier = Modifier
            .width(largeurTotale)
            .background(fond)
            .padding(vertical = 4.dp)
    ) {
        // largeurs must hold at least one width per column, or largeurs[k] throws; texte is called
        // once per column index.
        for (k in rapport.colonnes.indices) {
            // One line with ellipsis keeps every row the same height, whatever the cell text
            // length.
            Text(
                text = texte(k),
                modifier = Modifier
                    .width(largeurs[k])
                    .padding(horizontal = 4.dp),
                color = ENCRE_PDF,
                fontSize = taille.sp,
                fontWeight = if (gras) FontWeight.Bold else FontWeight.Normal,
                textAlign = alignDe(rapport, k),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
    // The rule is a sibling emitted after the Row, so it falls under the row only in a vertically
    // stacking parent.
    Box(
        Modifier
            .width(largeurTotale)
            .height(1.dp)
            .background(FILET_PDF)
    )
}
