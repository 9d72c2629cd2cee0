package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/** Bouton rond « i » qui ouvre l'explication — trait fin, sans fond plein. */
@Composable
private fun BoutonInfo(libelle: String, ouvert: Boolean, surBascule: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // The outer 44 dp box is the touch area around the 24 dp visible circle. Its spoken label
    // switches to the closing wording while the explanation is open.
    Box(
        modifier = Modifier.size(44.dp)
            .clip(CircleShape)
            .clicNomme(
                libelle = if (ouvert) "Refermer l'explication" else libelle,
                surClic = surBascule,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier.size(24.dp)
                .clip(CircleShape)
                .border(1.6.dp, couleurs.or, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "i",
                color = couleurs.or,
                fontSize = 14.sp,
                fontFamily = FontFamily.Serif,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Bulle d'explication avec un filet doré à gauche. */
@Composable
private fun Bulle(phrases: Array<AnnotatedString>) {
    val couleurs = GezeTheme.couleurs
    // The clip comes before background and drawBehind, so the 3 dp bar drawn at x = 0 follows the
    // rounded corners. Padding comes last, so it insets the text but not the bar.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(couleurs.fond2)
            .drawBehind { drawRect(color = couleurs.or, size = Size(3.dp.toPx(), size.height)) }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each phrase gets its own Text, and phrases are spaced 6 dp apart.
        for (phrase in phrases) {
            Text(
                text = phrase,
                color = couleurs.encre2,
                fontSize = 13.5.sp,
                lineHeight = 19.sp,
            )
        }
    }
}

/**
 * Met en gras le texte entre paires de marqueurs `**…**`.
 */
private fun gras(texte: String) = buildAnnotatedString {
    // Split on "**" puts text between markers at odd indices: "a **b** c" gives ["a ", "b", " c"],
    // so only "b" is bold. An unclosed marker bolds the rest of the text, and the markers
    // themselves are never appended.
    texte.split("**").forEachIndexed { i, morceau ->
        if (i % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(morceau) }
        else append(morceau)
    }
}
