package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

// Top-level objective composables: two text styles,
// a title style and a card container that lays out its content in a column.

@Composable
fun SurtitreEpargne(texte: String, centre: Boolean = false) {
    // Full width lets centre take visible effect, since a wrap-content Text has no spare room to
    // align within.
    Text(
        texte, color = GezeTheme.couleurs.or, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        letterSpacing = 1.4.sp, textAlign = if (centre) TextAlign.Center else TextAlign.Start,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun TitreEpargne(texte: String, taille: Int = 24, centre: Boolean = false) {
    // Line height scales with the size: the default 24 gives 30sp lines, and 32 gives 40sp.
    Text(
        texte, color = GezeTheme.couleurs.encre, fontSize = taille.sp, fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif, textAlign = if (centre) TextAlign.Center else TextAlign.Start,
        lineHeight = (taille * 1.25f).sp, modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun TexteEpargne(texte: String, centre: Boolean = false) {
    Text(
        texte, color = GezeTheme.couleurs.attenue, fontSize = 14.5.sp, lineHeight = 21.sp,
        textAlign = if (centre) TextAlign.Center else TextAlign.Start,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun CarteDouce(modifier: Modifier = Modifier, contenu: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier comes first, so its sizing applies outside the card. Clip must precede
    // background so the fill gets the 20dp rounded corners, and padding follows so the inset sits
    // inside the coloured area.
    Column(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
            .background(GezeTheme.couleurs.fond2).padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start, content = contenu,
    )
}
