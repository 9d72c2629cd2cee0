package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.LigneStock
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.domain.VueStock
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.composants.IcInfo

// Ouvre ou referme la recherche ; la refermer efface le texte cherché.
private fun basculerRecherche(onRecherche: (String) -> Unit, rechercheOuverte: MutableState<Boolean>) {
    rechercheOuverte.value = !rechercheOuverte.value
    // Only closing clears the text; reopening keeps whatever the caller holds.
    if (!rechercheOuverte.value) {
        onRecherche("")
    }
}

// Contenu de la liste du stock : le conseil de comptage en tête, puis les
// articles, deux par rangée ou un par ligne.
private fun LazyListScope.stockList(
    reste: Int?,
    lignes: List<LigneStock>,
    parPaires: Boolean,
    conseilOuvert: MutableState<Boolean>,
    recherche: String,
    vue: VueStock,
    selection: Set<String>,
    onArticle: (LigneStock) -> Unit,
) {
    // A null reste hides the advice completely.
    if (reste != null) {
        // The fixed keys "conseil" and "vide" share the list's key space with article ids and must
        // not equal one.
        item(key = "conseil") {
            ConseilDeComptage(reste, conseilOuvert.value) {
                conseilOuvert.value = !conseilOuvert.value
            }
        }
    }
    if (lignes.isEmpty()) {
        item(key = "vide") {
            MotStock(
                when {
                    // Search is checked first, so an empty search result gets this message
                    // whatever the view.
                    recherche.isNotBlank() -> "Aucun article ne porte ce nom ni ce code."
                    vue == VueStock.A_COMPTER ->
                        "Rien à compter : aucun article ne s'est vendu plus qu'il n'y en avait."
                    vue == VueStock.EPUISES -> "Rien n'est épuisé. C'est la bonne nouvelle."
                    else -> "Rien sous son seuil pour le moment."
                },
            )
        }
    } else if (parPaires) {
        val paires = lignes.chunked(2)
        // chunked(2) never yields an empty chunk, so first() is safe; with 5 articles this gives 3
        // rows, the last holding one. Each row is keyed by its first article's id.
        items(paires, key = { it.first().articleId }) { paire ->
            RangeeStock(paire, selection, onArticle)
        }
    } else {
        // Lazy list keys must be unique, so two lines with the same articleId cannot be shown
        // together.
        items(lignes, key = { it.articleId }) { ligne ->
            CarteStock(ligne, selection, onArticle)
        }
    }
}

// Referme d'abord, puis lance l'action.
private fun fermerPuis(action: () -> Unit, ouvert: MutableState<Boolean>) {
    // The flag is already false when action runs, so an action that reopens it has the last word.
    ouvert.value = false
    action()
}

@Composable
private fun ConseilDeComptage(reste: Int, ouvert: Boolean, surBascule: () -> Unit) {
    // La flèche pivote d'un demi-tour à l'ouverture.
    val rotation by animateFloatAsState(if (ouvert) 180f else 0f, label = "conseil")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.linearGradient(listOf(Color(0xFFA67F2E), Color(0xFF836222))))
            .clickable(onClickLabel = if (ouvert) "Replier le conseil" else "Lire le conseil") { surBascule() }
            .semantics(mergeDescendants = true) {
                // Descendants are merged, so screen readers read the whole card as one node with
                // this state.
                stateDescription = if (ouvert) "ouvert" else "replié"
            }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcInfo(Modifier.size(18.dp), Color.White)
            Text(
                "Comptez vos articles une fois",
                Modifier.weight(1f),
                color = Color.White,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 19.sp,
            )
            Text(
                StockCalcule.conseilPastille(reste),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The +90° offset sets the chevron's resting angle: 90° when folded, 270° when open.
            IcChevron(Modifier.size(18.dp).rotate(rotation + 90f), Color.White)
        }
        if (ouvert) {
            Text(
                StockCalcule.conseilPhrase(reste),
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
            Text(
                "Touchez un article et tapez ce que vous avez compté.",
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}
