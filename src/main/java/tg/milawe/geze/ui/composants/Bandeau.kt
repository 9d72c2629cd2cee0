package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Le bandeau de nuit en tête d'écran, sous la barre d'état : [espacement] sous le contenu,
 * coins du bas arrondis de [arrondi].
 */
@Composable
fun Bandeau(
    modifier: Modifier? = Modifier,
    espacement: Dp = 10.dp,
    arrondi: Dp = 0.dp,
    contenu: @Composable ColumnScope.() -> Unit,
) {
    val c = GezeTheme.couleurs
    Column(
        (modifier ?: Modifier)
            .fillMaxWidth()
            .clip(RoundedCornerShape(bottomStart = arrondi, bottomEnd = arrondi))
            .background(Brush.horizontalGradient(listOf(lerp(c.blocPlein, Color.White, 0.22f), c.blocPlein)))
            .statusBarsPadding()
            .padding(bottom = espacement),
        content = contenu,
    )
}

/** Bande de séparation entre deux sections d'une page. */
@Composable
fun BandeSection() {
    Box(Modifier.fillMaxWidth().height(8.dp).background(GezeTheme.couleurs.fond2))
}
