/*
 * Builds Compose icon buttons as a fixed-size rounded box that is clipped, optionally outlined and
 * filled, then made clickable with the Button role, using the label as both click label and
 * content description. The caller draws the icon through a lambda that receives a sized modifier.
 * clicNomme applies the same click and semantics pair to any modifier, and FlecheRetour calls
 * BoutonIcone with the label "Revenir" and IcRetour.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Bouton icône sans fond, avec bordure facultative.
 * [libelle] devient aussi le `contentDescription`.
 */
@Composable
fun BoutonIcone(
    libelle: String,
    onClic: () -> Unit,
    modifier: Modifier = Modifier,
    taille: Dp = 38.dp,
    rayon: Dp = 12.dp,
    tailleIcone: Dp = 18.dp,
    actif: Boolean = true,
    bordure: Color? = null,
    fond: Color? = null,
    icone: @Composable (Modifier) -> Unit,
) {
    // One shape serves both clip and border, so the 1dp outline follows the same rounded corners.
    val forme = RoundedCornerShape(rayon)
    // Clip comes before border, background and clickable, so their drawing stays inside the
    // rounded shape; when actif is false, clicks are ignored.
    Box(
        modifier = modifier
            .size(taille)
            .clip(forme)
            .let { if (bordure != null) it.border(1.dp, bordure, forme) else it }
            .let { if (fond != null) it.background(fond) else it }
            .clickable(
                enabled = actif,
                role = Role.Button,
                onClickLabel = libelle,
                onClick = onClic,
            )
            .semantics(mergeDescendants = false) { contentDescription = libelle },
        contentAlignment = Alignment.Center,
    ) {
        // The icon gets a fresh Modifier, not the caller's, centred by contentAlignment: with the
        // defaults, 18dp inside 38dp leaves 10dp on each side.
        icone(Modifier.size(tailleIcone))
    }
}

/**
 * Modificateur de clic nommé : combine [clickable] et un `contentDescription`
 * lisible par les lecteurs d'écran.
 */
fun Modifier.clicNomme(libelle: String, actif: Boolean = true, surClic: () -> Unit): Modifier =
    this.clickable(enabled = actif, role = Role.Button, onClickLabel = libelle, onClick = surClic)
        .semantics(mergeDescendants = false) { contentDescription = libelle }

/** La flèche de retour, en bouton icône. */
@Composable
fun FlecheRetour(couleur: Color, surRetour: () -> Unit, modifier: Modifier = Modifier) =
    BoutonIcone("Revenir", surRetour, modifier) { IcRetour(it, couleur) }
