/*
 * Keeps single, shared instances of (Modifier, Color) icon lambdas in one object, so callers can
 * reuse them instead of building new ones. Three plain lambdas each pass their modifier and color
 * unchanged to one icon composable. Two more wrap a block from another object through
 * composableLambdaInstance and take the Composer and Int as explicit arguments.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcCrayon
import tg.milawe.geze.ui.composants.IcEchange
import tg.milawe.geze.ui.composants.IcRetour

// Shared icon lambdas used by the account screen.
object `ComposableSingletons$EcranCompteKt` {
  /**
   * Passes both arguments unchanged to IcRetour. The crayon and exchange lambdas below work the
   * same way.
   */
  internal val `lambda$1237286135`: @Composable (Modifier, Color) -> Unit =
      { m: Modifier, col: Color ->
        IcRetour(m, col)
      }

  internal val `lambda$1996872942`: @Composable (Modifier, Color) -> Unit =
      { m: Modifier, col: Color ->
        IcCrayon(m, col)
      }

  /**
   * composableLambdaInstance ties the wrapped block to this integer key and passes false as its
   * tracked flag. The cast then lets callers invoke it with Composer and Int arguments.
   */
  @Suppress("UNCHECKED_CAST")
  internal
      val `lambda$_471474146`: Function4<Modifier, Color, Composer, Int, Unit> =
          composableLambdaInstance(
              -471474146,
              false,
              ComposableSingletons_EcranCompteKt2.lambda,
          ) as Function4<Modifier, Color, Composer, Int, Unit>

  internal val `lambda$454496789`: @Composable (Modifier, Color) -> Unit =
      { m: Modifier, col: Color ->
        IcEchange(m, col)
      }

  /**
   * Wraps a different block the same way, under its own key.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$_1896498602`: Function4<Modifier, Color, Composer, Int, Unit> =
      composableLambdaInstance(
          -1896498602,
          false,
          ComposableSingletons_EcranCompteKt1.lambda,
      ) as Function4<Modifier, Color, Composer, Int, Unit>
}
