/*
 * Keeps one padlock-icon lambda in an object so callers reuse the same instance and supply only
 * the tint.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcCadenas

/** Lambda composable de l'écran Réglages, partagée en singleton. */
internal object ComposableSingletonsEcranReglagesKt13 {
  /**
   * At 17 dp this icon is 2 dp smaller than the 19 dp Réglages icons.
   */
  val lambdaCadenas: @Composable (Color) -> Unit = { c ->
    IcCadenas(Modifier.size(17.dp), c)
  }
}
