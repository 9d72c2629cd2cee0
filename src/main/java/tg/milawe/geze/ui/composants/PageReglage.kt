/*
 * Lays out a settings page in Compose, plus two small text helpers for its content. PageReglage
 * stacks a fixed Bandeau holding a back button and the title over one scrolling column. That
 * column holds the illustration, an optional status line, a BandeSection and the caller's content,
 * in that order. The scroll state can be passed in so the caller can read or drive scrolling;
 * otherwise one is remembered for this composition. Colors for all three functions come from
 * GezeTheme.couleurs.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/** Gabarit d'une page de reglage : bandeau + titre, illustration avec etat
 * facultatif, puis le contenu defilant. */
@Composable
fun PageReglage(
    titre: String,
    illustration: @Composable (Modifier) -> Unit,
    surRetour: () -> Unit,
    etat: String? = null,
    etatAppuye: Boolean = false,
    defilement: ScrollState = rememberScrollState(),
    contenu: @Composable () -> Unit,
) {
    val c = GezeTheme.couleurs

    // navigationBarsPadding keeps the whole page, banner included, clear of the system navigation
    // bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.fond)
            .navigationBarsPadding(),
    ) {
        // Bandeau sits outside the scrolling column, so the back button and title stay in place
        // while the rest scrolls.
        Bandeau {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The value BoutonIcone hands to this lambda is passed straight on to IcRetour,
                // along with the ink color.
                BoutonIcone("Revenir", surRetour, fond = c.carteLigne) {
                    IcRetour(it, c.carteInk)
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    titre,
                    color = c.carteInk,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                )
            }
        }

        // This column takes the height left under the banner and scrolls everything below it,
        // illustration included, with the given defilement state.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(defilement),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp, bottom = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The illustration gets a fixed 210 by 140 dp Modifier, and only takes that size
                // if it applies the Modifier.
                illustration(
                    Modifier
                        .width(210.dp)
                        .height(140.dp),
                )
                // Only null hides the status line; an empty string still adds the 10 dp spacer.
                // With etatAppuye true the text uses encre, otherwise attenue.
                if (etat != null) {
                    Spacer(Modifier.height(10.dp))
                    Text(
                        etat,
                        color = if (etatAppuye) c.encre else c.attenue,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }

            BandeSection()

            contenu()

            // The trailing space leaves a 30 dp gap under the last content when the page is
            // scrolled to the end.
            Spacer(Modifier.height(30.dp))
        }
    }
}

/** Titre d'une section de page, avec sa phrase d'explication. */
@Composable
fun TitreSection(titre: String, explication: String) {
    // Its two Texts and the Spacer have no wrapper, so the caller's Column or Row lays them out.
    val c = GezeTheme.couleurs
    Text(titre, color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(3.dp))
    Text(explication, color = c.attenue, fontSize = 12.5.sp, lineHeight = 17.sp)
}

/** Un renseignement en lecture seule : son libellé, puis sa valeur. */
@Composable
fun Renseignement(libelle: String, valeur: String) {
    val c = GezeTheme.couleurs
    // Each entry pads 6 dp above and below, so two entries in a row sit 12 dp apart.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(libelle, color = c.attenue, fontSize = 12.sp)
        Spacer(Modifier.height(2.dp))
        Text(valeur, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
