/*
 * Holds one composable with no arguments, created once as a singleton field, that draws a
 * BandeSection.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import tg.milawe.geze.ui.composants.BandeSection

object `ComposableSingletons$EcranGezeWebKt` {
  internal val `lambda$-81685168`: @Composable () -> Unit = {
    BandeSection()
  }
}
