/*
 * Renders a two-segment toggle between a list view and a grid view. BasculeVue only places the
 * pill group at the right edge of a full-width row, with side and top padding. BasculeVuePastille
 * draws the pills themselves. The caller owns the state: it passes enGrille in and receives the
 * chosen value through surChoisir, so the highlight moves only when the caller recomposes with a
 * new enGrille.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La bascule Liste / Grille en pastilles, alignée à droite sur toute la largeur : la vue active
 * est mise en évidence par son fond et la couleur de son pictogramme.
 */
@Composable
fun BasculeVue(enGrille: Boolean, surChoisir: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(start = 20.dp, top = 10.dp, end = 20.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) { BasculeVuePastille(enGrille, surChoisir) }
}

/** La bascule « Liste / Grille » en pastilles, dans un cadre arrondi. [surBandeau] lui donne les
 * couleurs de carte, pour un affichage sur le bandeau. */
@Composable
fun BasculeVuePastille(enGrille: Boolean, surChoisir: (Boolean) -> Unit, surBandeau: Boolean = false) {
    val couleurs = GezeTheme.couleurs
    // On the banner, the border switches to the card palette so it stays visible against the
    // banner background.
    val ligne = if (surBandeau) couleurs.carteLigne else couleurs.ligne
    // Clipping comes before the border so that each pill's square background is cut to the same 9
    // dp rounded corners.
    Row(
        modifier = Modifier.clip(RoundedCornerShape(9.dp))
            .border(1.dp, ligne, RoundedCornerShape(9.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each pair links the value sent to surChoisir with its glyph; the list pair (false) comes
        // first, so list sits left of grid. Tapping the already active pill still calls surChoisir
        // with the same value.
        listOf(false to "☰", true to "▦").forEach { (enG, picto) ->
            val actif = enGrille == enG
            // For enGrille = true and surBandeau = false, the grid pill gets or and the list pill
            // gets surface. On the banner, an inactive pill is transparent.
            val fond = when {
                actif && surBandeau -> couleurs.carteOr
                actif -> couleurs.or
                surBandeau -> Color.Transparent
                else -> couleurs.surface
            }
            // The glyph colour follows the same four cases as fond, so an active glyph is drawn
            // against its filled pill.
            val texte = when {
                actif && surBandeau -> couleurs.blocPlein
                actif -> couleurs.fond
                surBandeau -> couleurs.carteAttenue
                else -> couleurs.attenue
            }
            // The contentDescription gives screen readers a spoken label, because the glyph alone
            // is not readable text.
            Box(
                modifier = Modifier.size(30.dp, 28.dp)
                    .background(fond)
                    .semantics { contentDescription = if (enG) "Vue grille" else "Vue liste" }
                    .clickable { surChoisir(enG) },
                contentAlignment = Alignment.Center,
            ) { Text(picto, color = texte, fontSize = 13.sp) }
        }
    }
}
