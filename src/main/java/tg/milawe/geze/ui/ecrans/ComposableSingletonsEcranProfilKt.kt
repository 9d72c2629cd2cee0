/*
 * Holds composable lambdas in one object so callers reuse the same function instances: a fading
 * banner and two category icons, each coloured by its caller.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcCategorie

/** Lambdas composables de l'écran Profil, partagées en singletons. */
internal object ComposableSingletonsEcranProfilKt {
  /**
   * Draws a full-width, 100 dp band that fades from the caller's colour to transparent; the Box
   * has no content, so only its modifiers set its size.
   */
  val lambdaDegrade: @Composable (Color) -> Unit = { couleur ->
    val gradient = Brush.linearGradient(colors = listOf(couleur, Color.Transparent))
    Box(
      Modifier.fillMaxWidth().background(gradient).height(100.dp),
    )
  }

  /**
   * Passes the key "ouvrier", a 19 dp size and the caller's tint to IcCategorie.
   */
  val lambdaOuvrier: @Composable (Color) -> Unit = { tint ->
    IcCategorie("ouvrier", Modifier.size(19.dp), tint)
  }

  /**
   * Same as lambdaOuvrier except for the key "vente".
   */
  val lambdaVente: @Composable (Color) -> Unit = { tint ->
    IcCategorie("vente", Modifier.size(19.dp), tint)
  }
}
