/*
 * Holds one composable lambda that ignores both arguments and draws nothing.
 */
package tg.milawe.geze

import androidx.compose.runtime.Composable

internal object ComposableSingletonsNavigationEpargne {
    val `lambda1997425923`: @Composable (Boolean, () -> Unit) -> Unit =
        { _, _ -> }
}
