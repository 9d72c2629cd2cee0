/*
 * Keeps fixed pieces of lazy-list content in singleton fields, so each lambda is created once when
 * the object initializes and the same instance is returned on every read.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.TitrePartie

object `ComposableSingletons$EcranDettesKt` {
  internal val `lambda$1465793174`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(4.dp))
  }


  /**
   * Section heading with the literal label, set 6 dp below the item above it.
   */
  internal val `lambda$-843066711`: @Composable LazyItemScope.() -> Unit = {
    TitrePartie(
      "SOLDÉES",
      Modifier.padding(top = 6.dp)
    )
  }


  /**
   * Large trailing gap at the end of the list.
   */
  internal val `lambda$-1651952883`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(120.dp))
  }
}
