/*
 * Builds a full-screen placeholder for a tab whose module is not ready yet: an icon badge, a title
 * with a "BIENTÔT" pill, a tagline, a list of promises and a note saying earlier entries are
 * already saved, all in a scrolling column. A single progression value, remembered with a 1500 ms
 * duration, drives both the icon lambda and the staggered fade-in of the promises. The tab bar
 * shares the outer Box and gets the active tab, debt count and callbacks unchanged.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.rememberProgressionNaissance
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Écran d'attente RICHE pour une fonctionnalité bientôt disponible. Montre que
 * le module arrive bientôt, ce qu'il fera et rappelle que tout ce qui a été
 * saisi avant est déjà enregistré, rien à ressaisir plus tard.
 */
@Composable
fun EcranBientot(
    onglet: Onglet,
    titre: String,
    accroche: String,
    promesses: List<String>,
    nbDettes: Int,
    onglets: List<Onglet>,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    icone: @Composable (Color, Float) -> Unit
) {
    val c = GezeTheme.couleurs
    // The same value is handed to the caller's icon and used in the per-promise timing below, so
    // both animate together.
    val progression = rememberProgressionNaissance(dureeMillis = 1500)
    // The Box lets the tab bar be layered over the scrolling column, and systemBarsPadding keeps
    // both clear of the system bars.
    Box(modifier = Modifier.fillMaxSize().background(c.fond).systemBarsPadding()) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)) {
            Spacer(Modifier.height(48.dp))
            // The circle uses the accent colour at 13% opacity, while the icon receives the full
            // accent colour.
            Box(modifier = Modifier.size(64.dp).clip(CircleShape).background(c.or.copy(alpha = 0.13f)),
                contentAlignment = Alignment.Center) {
                icone(c.or, progression)
            }
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(titre, color = c.encre, fontSize = 26.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif)
                Spacer(Modifier.width(10.dp))
                // A 99 dp corner radius is larger than half the pill's height, so the ends are
                // fully round.
                Text("BIENTÔT", fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp,
                    color = c.or,
                    modifier = Modifier.border(1.dp, c.or, RoundedCornerShape(99.dp))
                        .padding(horizontal = 7.dp, vertical = 3.dp))
            }
            Spacer(Modifier.height(10.dp))
            Text(accroche, color = c.encre2, fontSize = 15.sp, lineHeight = 22.sp)

            Spacer(Modifier.height(26.dp))
            Text("CE QUE ÇA FERA", color = c.attenue, fontSize = 10.sp, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(10.dp))
            // Each promise fades in over 0.30 of progression, starting 0.11 later per index. For
            // example, index 0 goes from 0 at 0.35 to 1 at 0.65, and index 2 starts at 0.57 and
            // completes at 0.87. Before its start the row stays hidden.
            promesses.forEachIndexed { i, p ->
                // Chaque promesse apparaît un peu après la précédente.
                val apparition = ((progression - 0.35f - i * 0.11f) / 0.30f).coerceIn(0f, 1f)
                // The row slides up from 12 dp below its place as it fades in. At an appearance of
                // 0.5, it sits 6 dp low at half opacity.
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp)
                    .offset(y = ((1f - apparition) * 12f).dp)
                    .alpha(apparition),
                    verticalAlignment = Alignment.Top) {
                    IcCoche(couleur = c.or, modifier = Modifier.padding(top = 3.dp).size(15.dp))
                    Spacer(Modifier.width(12.dp))
                    Text(p, color = c.encre, fontSize = 14.sp, lineHeight = 20.sp)
                }
            }

            Spacer(Modifier.height(28.dp))
            Text(
                "En attendant, tout ce que vous notez est déjà enregistré : ces écrans liront " +
                    "votre historique, vous n'aurez rien à ressaisir.",
                color = c.attenue, fontSize = 12.sp, lineHeight = 18.sp
            )
            // The tall bottom spacer gives enough scroll room to lift the last text above the tab
            // bar, which is drawn over the column.
            Spacer(Modifier.height(140.dp))
        }
        // The bar is placed after the column, so it draws on top, pinned to the bottom centre.
        BarreOnglets(onglets = onglets, ongletActif = onglet, nbDettes = nbDettes,
            surOnglet = surOnglet, surNouvelle = surNouvelle, modifier = Modifier.align(Alignment.BottomCenter))
    }
}
