package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Bouton segmenté.
 *
 * Styles de l'état actif, selon le contexte d'emploi :
 *  - par défaut : pastille pleine, encre contrastée.
 *  - [compact] : discret, texte or sur fond or très léger.
 *  - [surBandeau] : sur le bandeau de titre, pastille `carteOr` ; état inactif
 *    transparent.
 */
@Composable
fun Segment(
    texte: String,
    actif: Boolean,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    surBandeau: Boolean = false,
    /** Segment autonome : marge intérieure horizontale. */
    autonome: Boolean = false,
    /** En compact, marge horizontale réduite. */
    etire: Boolean = false,
    /** Libellé d'accessibilité ; à défaut, simple clic. */
    libelle: String? = null,
    surClic: () -> Unit,
) {
    // The order of each `when` below is the precedence: surBandeau wins over compact, and compact
    // wins over the dark theme.
    val c = GezeTheme.couleurs
    // Palette selon l'état : « Actif » = état actif, « B » = état inactif.
    val fondActif = when {
        surBandeau -> c.carteOr
        compact    -> c.or.copy(alpha = 0.16f)
        // Sur fond sombre, l'or remplace l'encre.
        c.sombre   -> c.or
        else       -> c.encre
    }
    val texteActif = when {
        surBandeau -> c.blocPlein
        compact    -> c.or
        c.sombre   -> c.fond
        else       -> Color.White
    }
    val fondB = when {
        surBandeau -> Color.Transparent
        else       -> c.surface
    }
    val filetBandeau = if (c.sombre) c.carteOr.copy(alpha = 0.4f) else c.carteLigne
    val filetB = when {
        surBandeau -> filetBandeau
        else       -> c.ligne
    }
    val texteB = when {
        surBandeau -> if (c.sombre) c.carteOr else c.carteAttenue
        else       -> c.attenue
    }
    // Filet de l'état actif.
    val filetA = when {
        // When both compact and surBandeau are set, the compact outline applies.
        actif && compact -> c.or.copy(alpha = 0.4f)
        actif && surBandeau -> c.carteOr
        // The default active pill keeps a 1.dp border, made invisible, so the segment keeps the
        // same size when it switches state.
        actif -> Color.Transparent
        else -> filetB
    }

    val bordure = if (actif) filetA else filetB
    // 99.dp is more than half the segment's height, so both ends stay fully rounded.
    val courbe = RoundedCornerShape(99.dp)
    // This is also the autosize ceiling: the label only shrinks from here, down to 9.sp.
    val taille = if (compact) 11.sp else 12.sp

    var base = modifier
        .clip(courbe)
        .background(if (actif) fondActif else fondB)
        .border(1.dp, bordure, courbe)
    // The click comes after clip, so its ripple stays inside the pill. Padding comes after it, so
    // the touch area includes the padding.
    if (libelle != null) base = base.clicNomme(libelle, surClic = surClic)
    else base = base.clickable(onClick = surClic)

    Box(
        modifier = base.padding(
            horizontal = when {
                // etire only matters in compact mode, and compact takes priority over autonome.
                // Otherwise the label has no side margin, so width comes from the modifier.
                compact && etire -> 6.dp
                compact          -> 13.dp
                autonome         -> 15.dp
                else             -> 0.dp
            },
            vertical = when {
                compact -> 5.dp
                else    -> 9.dp
            },
        ),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(
            text = texte,
            style = LocalTextStyle.current.merge(
                TextStyle(
                    color = if (actif) texteActif else texteB,
                    fontSize = taille,
                    fontWeight = if (actif && surBandeau) FontWeight.Bold else FontWeight.SemiBold,
                ),
            ),
            maxLines = 1,
            // Autodimensionnement : si le libellé ne tient pas sur une seule ligne, on réduit
            // jusqu'à un plancher plutôt que de le couper.
            autoSize = TextAutoSize.StepBased(minFontSize = 9.sp, maxFontSize = taille, stepSize = 0.5.sp),
        )
    }
}
