/*
 * Keeps two shared lambdas: a (Boolean, callback) composable that ignores both arguments and draws
 * nothing, and a lazy-list item that emits a 30 dp vertical Spacer.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$EcranDetailDetteKt` {
    internal val `lambda$1705887909`: @Composable (Boolean, () -> Unit) -> Unit = { _, _ -> }

    internal val `lambda$1557068579`: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.height(30.dp))
        }
}
