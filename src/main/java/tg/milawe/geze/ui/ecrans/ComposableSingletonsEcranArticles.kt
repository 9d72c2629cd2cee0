/*
 * Keeps icon-drawing lambdas as fields of one object, so callers reuse the same function values
 * instead of creating new ones on each call. Each lambda passes its modifier and colour unchanged
 * to a single icon composable.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IcTri

// Shared icon lambdas of the articles screen, each taking the modifier and the tint colour.
internal object ComposableSingletonsEcranArticles {
    val `lambda$1350924971`: @Composable() ((Modifier, Color) -> Unit) = { taille, couleur -> IcRetour(taille, couleur) }
    /**
     * Draws the same back icon as the field above, but is a separate lambda object, so the two do
     * not compare equal.
     */
    val `lambda$2103877657`: @Composable() ((Modifier, Color) -> Unit) = { taille, couleur -> IcRetour(taille, couleur) }
    val `lambda$-399365996`: @Composable() ((Modifier, Color) -> Unit) = { taille, couleur -> IcLoupe(taille, couleur) }
    val `lambda$-136505497`: @Composable() ((Modifier, Color) -> Unit) = { taille, couleur -> IcTri(taille, couleur) }
    val `lambda$-927337936`: @Composable() ((Modifier, Color) -> Unit) = { taille, couleur -> IcPlus(taille, couleur) }
}
