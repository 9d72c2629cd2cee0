package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.composants.Chip
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun SuggestionsPlaque(
    passages: List<Passage>,
    saisie: String,
    remorque: Boolean = false,
    surChoisir: (String) -> Unit,
) {
    // Recomputed only when passages, saisie or remorque changes, so recompositions for other
    // reasons reuse the last list.
    val suggestions = remember(passages, saisie, remorque) {
        Parkings.plaquesSuggerees(passages, saisie, remorque)
    }
    // With no suggestions, neither the chip row nor its caption is drawn.
    if (suggestions.isEmpty()) return
    val couleurs = GezeTheme.couleurs
    // Scrolls horizontally so many plates stay on one line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        suggestions.forEach { plaque ->
            Chip(libelle = plaque, actif = false) { surChoisir(plaque) }
        }
    }
    // Emitted as a sibling after the Row, so the caller's layout decides where the caption sits.
    Text(
        text = if (remorque) "Remorques déjà vues" else "Déjà venus — touchez pour remplir",
        color = couleurs.attenue, fontSize = 11.sp,
        modifier = Modifier.padding(start = 2.dp, top = 5.dp),
    )
}

/** Bouton secondaire — cadre discret, texte centré. */
@Composable
fun BoutonSecondairePk(texte: String, modifier: Modifier = Modifier, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Clip comes before clickable so the ripple stays inside the rounded corners. The border uses
    // the same shape so the frame matches the clip.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(14.dp))
            .clickable(onClickLabel = texte) { surClic() }
            .padding(horizontal = 10.dp, vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texte, color = couleurs.encre, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
        )
    }
}
