/*
 * Holds a single shared lambda that passes its modifier and colour straight through to
 * IcHistorique, so every caller reuses the same instance.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcHistorique

/** Icône historique de l'écran Compte. */
internal object ComposableSingletons_EcranCompteKt1 {
    val lambda: @Composable (Modifier, Color) -> Unit = { m, col -> IcHistorique(m, col) }
}
