package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.ui.initiales
import tg.milawe.geze.ui.theme.GezeTheme

/** Vignette aux initiales d'un nom, sur un fond doré pâle. */
@Composable
fun VignetteInitiales(
    nom: String,
    modifier: Modifier = Modifier,
    taille: Dp = 40.dp,
    forme: Shape = CircleShape,
    tailleTexte: TextUnit = (taille.value * 0.34f).sp,
) {
    val c = GezeTheme.couleurs
    Box(modifier.size(taille).clip(forme).background(c.or.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) {
        Text(initiales(nom), color = c.or, fontSize = tailleTexte, fontWeight = FontWeight.Bold)
    }
}
