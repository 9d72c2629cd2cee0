/*
 * Holds a single shared lambda that forwards its modifier and colour unchanged to IcExport, so
 * every caller reuses one instance.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcExport

/** Icône d'export de l'écran Compte. */
internal object ComposableSingletons_EcranCompteKt2 {
    val lambda: @Composable (Modifier, Color) -> Unit = { m, col -> IcExport(m, col) }
}
