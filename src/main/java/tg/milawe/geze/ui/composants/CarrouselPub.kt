/*
 * Shows ad images in a horizontal pager with a row of page dots under it, and turns the pages on
 * its own when there is more than one ad. The pager state is shared: the timed coroutine moves it
 * forward, and the dot row reads its current page to widen the active dot. Each image is tappable
 * only when its item has a link, which is passed to the opener obtained during composition.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Width-to-height ratio of 1200:360, about 3.33, so a page 333 dp wide is about 100 dp tall.
 */
const val RATIO_PUB = 1200f / 360f

/**
 * Carrousel publicitaire. Quand il y a plusieurs pubs, les images s'enchaînent
 * d'elles-mêmes. Une image est tappable et ouvre le lien de sa pub.
 */
@Composable
fun CarrouselPub(pubs: List<PubItem>, modifier: Modifier = Modifier) {
    // An empty list draws nothing, which also keeps the modulo in the scroll loop from dividing by
    // zero.
    if (pubs.isEmpty()) return
    val couleurs = GezeTheme.couleurs
    val ouvrir = ouvreurDeLien()
    val etat = rememberPagerState(pageCount = { pubs.size })

    // Défilement automatique (toutes les 4 s).
    if (pubs.size > 1) {
        // Keyed on the count, so the loop restarts only when the number of ads changes, and
        // Compose cancels it when the carousel leaves the screen.
        LaunchedEffect(pubs.size) {
            while (true) {
                delay(4000)
                // Wraps back to the start: with 3 ads, page 2 goes to (2 + 1) % 3 = 0.
                val suivante = (etat.currentPage + 1) % pubs.size
                etat.animateScrollToPage(suivante)
            }
        }
    }

    Column(modifier = modifier) {
        HorizontalPager(
            state = etat,
            contentPadding = PaddingValues(horizontal = if (pubs.size > 1) 18.dp else 16.dp),
            pageSpacing = 8.dp,
        ) { page ->
            val item = pubs[page]
            Image(
                painter = peintureDePub(item.imageRes),
                contentDescription = "Publicité",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(RATIO_PUB)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable(enabled = item.lien != null) {
                        item.lien?.let { ouvrir(it) }
                    },
            )
        }

        // Curseurs
        if (pubs.size > 1) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 7.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                repeat(pubs.size) { i ->
                    val actif = i == etat.currentPage
                    // The active dot is 16 dp wide against 6 dp for the others, and the 99 dp
                    // corner radius rounds each dot into a pill.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 3.dp)
                            .height(6.dp)
                            .width(if (actif) 16.dp else 6.dp)
                            .clip(RoundedCornerShape(99.dp))
                            .background(if (actif) couleurs.or else couleurs.ligne),
                    )
                }
            }
        }
    }
}
