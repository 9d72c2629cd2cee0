/*
 * Draws a receipt preview on a rounded, paper-coloured card, with the main lines first, then an
 * optional QR code, then the trailing lines, all stacked in one centred column. The card's inner
 * width, read through BoxWithConstraints, goes to tailleQuiTient together with both line lists.
 * That gives one text size shared by the two blocks. Each block keeps its lines left-aligned and
 * scrolls sideways on its own.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.StyleLigne
import tg.milawe.geze.ui.ecrans.ENCRE_PALE
import tg.milawe.geze.ui.ecrans.ENCRE_PAPIER
import tg.milawe.geze.ui.ecrans.PAPIER
import tg.milawe.geze.ui.ecrans.styleTicket
import tg.milawe.geze.ui.ecrans.tailleQuiTient
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Aperçu du papier : [lignes] dessinées telles quelles, puis le QR si [qr]
 * n'est pas vide, puis [apresQr]. La taille du texte est choisie par
 * [tailleQuiTient] pour que la ligne la plus large tienne dans le cadre.
 */
@Composable
fun ApercuPapier(
    lignes: List<LigneRendue>,
    qr: String? = null,
    apresQr: List<LigneRendue> = emptyList(),
    modifier: Modifier = Modifier,
) {
    // Theme colours are used only for the card border; the paper and ink colours come from the
    // ticket constants.
    val c = GezeTheme.couleurs
    // The padding sits in the modifier chain before the content, so maxWidth is the width inside
    // the padding (28 dp narrower than the card).
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PAPIER)
            .border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Une seule taille pour tout le ticket, mesurée sur toutes les lignes.
        val taille = tailleQuiTient(maxWidth, lignes + apresQr)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Lines stay left-aligned inside this column while the column itself is centred; a
            // line still wider than the card scrolls sideways instead of being clipped.
            Column(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start,
            ) {
                // An empty text is drawn as a single space; PETIT lines get the pale ink, every
                // other style the normal paper ink.
                lignes.forEach { ligne ->
                    Text(
                        text = ligne.texte.ifEmpty { " " },
                        color = if (ligne.style == StyleLigne.PETIT) ENCRE_PALE else ENCRE_PAPIER,
                        style = styleTicket(taille, ligne.style),
                    )
                }
            }
            // QR à sa place dans le flux, entre les lignes et celles d'après.
            qr?.takeIf { it.isNotBlank() }?.let { code ->
                Spacer(Modifier.height(10.dp))
                // The QR has a fixed 120 dp size and plays no part in text sizing; a null or blank
                // qr skips both it and its spacer.
                QrDessine(code, 120.dp, Modifier)
            }
            if (apresQr.isNotEmpty()) {
                // The gap is added only when trailing lines exist, so a ticket without them ends
                // at the QR or the last line.
                Spacer(Modifier.height(10.dp))
                // This column has its own scroll state, so it scrolls independently of the first
                // block.
                Column(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Uses the same rendering and shared size as the first block, so both blocks
                    // match.
                    apresQr.forEach { ligne ->
                        Text(
                            text = ligne.texte.ifEmpty { " " },
                            color = if (ligne.style == StyleLigne.PETIT) ENCRE_PALE else ENCRE_PAPIER,
                            style = styleTicket(taille, ligne.style),
                        )
                    }
                }
            }
        }
    }
}
