/*
 * Keeps two lazy-list items as singleton fields, each drawing the same 30 dp vertical gap; they
 * remain distinct objects even though their output matches.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$EcranHistoriqueKt` {
  internal val `lambda$-1576278848`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(30.dp))
  }


  internal val `lambda$-24608160`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(30.dp))
  }
}
