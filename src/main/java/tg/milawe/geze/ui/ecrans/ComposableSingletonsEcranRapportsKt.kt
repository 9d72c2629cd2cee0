package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcRetour

/** Lambdas composables de l'écran Rapports, partagées en singletons. */
internal object ComposableSingletonsEcranRapportsKt {
  /**
   * Passes the caller's modifier and colour straight to the back icon, adding no size of its own.
   */
  val lambdaRetour: @Composable (Modifier, Color) -> Unit = { m, c -> IcRetour(m, c) }
}
