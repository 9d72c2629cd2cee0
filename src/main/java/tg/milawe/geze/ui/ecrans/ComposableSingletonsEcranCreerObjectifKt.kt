/*
 * Keeps one shared (Boolean, callback) composable lambda that ignores both arguments and draws
 * nothing.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable

object ComposableSingletonsEcranCreerObjectif {
    internal val `lambda$_218361937`: @Composable (Boolean, () -> Unit) -> Unit = { _, _ -> }
}
