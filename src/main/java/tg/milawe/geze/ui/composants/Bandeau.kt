package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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

/** L'en-tête posé dans le [Bandeau] : flèche de retour s'il y en a une, titre et sous-titre. */
@Composable
fun EnteteSimple(titre: String, sousTitre: String?, surRetour: (() -> Unit)?, modifier: Modifier = Modifier) {
    val c = GezeTheme.couleurs
    Row(
        modifier.fillMaxWidth().heightIn(min = 52.dp).padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (surRetour != null) {
            BoutonIcone("Revenir", surRetour, fond = c.carteLigne) { IcRetour(it, c.carteInk) }
            Spacer(Modifier.width(8.dp))
        }
        Column {
            Text(titre, color = c.carteInk, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            if (sousTitre != null) Text(sousTitre, color = c.carteAttenue, fontSize = 12.5.sp)
        }
    }
}
