/*
 * Holds one history-icon lambda in an object so callers reuse the same instance and pass only the
 * colour.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcHistorique

/** Icône de l'écran Réglages, partagée en singleton. */
internal object IconesReglages {
  /**
   * Makes the same IcHistorique call as ComposableSingletonsEcranReglagesKt11.lambdaHistorique, at
   * 19 dp.
   */
  val historique: @Composable (Color) -> Unit = { c ->
    IcHistorique(Modifier.size(19.dp), c)
  }
}
