/*
 * Provides two shared lazy-list item lambdas. Each emits only a vertical Spacer of fixed height,
 * so a list can add gaps between or around its items without defining new lambdas.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsEcranDedans {
    internal val `lambda$_2097867657`: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.height(10.dp))
        }

    /**
     * This gap is 96 dp, against 10 dp for the lambda above.
     */
    internal val `lambda$_668711634`: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.height(96.dp))
        }
}
