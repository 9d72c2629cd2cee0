/*
 * Keeps one export-icon lambda in an object so callers reuse the same instance and supply only the
 * tint.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcExport

/** Lambda composable de l'écran Réglages, partagée en singleton. */
internal object ComposableSingletonsEcranReglagesKt12 {
  /**
   * Size is fixed at 19 dp; callers can change only the colour passed through.
   */
  val lambdaExport: @Composable (Color) -> Unit = { c ->
    IcExport(Modifier.size(19.dp), c)
  }
}
