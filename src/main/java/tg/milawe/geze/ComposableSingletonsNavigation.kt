/*
 * Holds one shared composable lambda that draws IcRecuAnime at a fixed 30 dp size, passing the
 * given Color and Float through.
 */
package tg.milawe.geze

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import tg.milawe.geze.ui.composants.IcRecuAnime

internal object ComposableSingletonsNavigation {
    /**
     * The lambda takes the Color first, but IcRecuAnime receives the Float first.
     */
    val iconeRecus: @Composable (Color, Float) -> Unit = { couleur, p ->
        IcRecuAnime(
            p,
            Modifier.size(30.dp),
            couleur,
        )
    }
}
