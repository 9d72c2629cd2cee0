/*
 * Stores icon-drawing lambdas in singleton fields; each takes a Modifier and a Color and passes
 * both, in that order, straight to one icon composable, so callers choose size, placement and
 * tint.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.IcRetour

object `ComposableSingletons$EcranJournalKt` {
  internal val `lambda$1648030582`: @Composable (Modifier, Color) -> Unit = { m: Modifier, coul: Color ->
    IcRetour(m, coul)
  }


  internal val `lambda$987635797`: @Composable (Modifier, Color) -> Unit = { m: Modifier, coul: Color ->
    IcPersonne(m, coul)
  }


  /**
   * Same body as the field above, but a separate object.
   */
  internal val `lambda$1528694846`: @Composable (Modifier, Color) -> Unit = { m: Modifier, coul: Color ->
    IcPersonne(m, coul)
  }


  internal val `lambda$683109946`: @Composable (Modifier, Color) -> Unit = { m: Modifier, coul: Color ->
    IcCalendrier(m, coul)
  }
}
