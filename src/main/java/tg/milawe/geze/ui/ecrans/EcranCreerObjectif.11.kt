package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcMoins
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.teintesEpargne
import tg.milawe.geze.ui.theme.GezeTheme

/** Bouton carré « plus » ou « moins », annoncé par son libellé. */
@Composable
private fun BoutonPas(libelle: String, moins: Boolean, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // The 48 dp square matches the usual minimum touch target. Clip comes before background so the
    // fill follows the 14 dp corners.
    Box(
        modifier = clicNomme(
            Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(couleurs.fond2),
            libelle
        ) { surClic() },
        contentAlignment = Alignment.Center
    ) {
        if (moins) IcMoins(Modifier.size(20.dp), couleurs.encre)
        else IcPlus(Modifier.size(20.dp), couleurs.encre)
    }
}

/**
 * Pied de l'écran : un filet, puis le message de refus éventuel au-dessus du bouton.
 */
@Composable
fun PiedEpargne(refus: String?, bouton: @Composable () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Column(Modifier.fillMaxWidth().background(couleurs.fond)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(couleurs.ligne))
        Column(
            Modifier
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 18.dp)
        ) {
            // With no refusal there is neither text nor the 8 dp gap, so the button sits directly
            // under the top padding.
            if (refus != null) {
                Text(
                    refus, fontSize = 13.sp, color = couleurs.attenue,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
                )
            }
            bouton()
        }
    }
}

/** Un rond, rempli quand il est choisi. */
@Composable
fun Rond(choisi: Boolean, modifier: Modifier = Modifier) {
    val couleurs = GezeTheme.couleurs
    val epargne = teintesEpargne()
    // The caller's modifier comes first, so a size it sets wins over 20 dp. The border draws over
    // the background, so an unchosen round is a ligne ring on surface and a chosen one is a solid
    // orTexte disc.
    Box(
        modifier = modifier.size(20.dp)
            .clip(CircleShape)
            .border(2.dp, if (choisi) epargne.orTexte else couleurs.ligne, CircleShape)
            .background(if (choisi) epargne.orTexte else couleurs.surface)
    )
}
