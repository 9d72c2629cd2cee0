package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas of the analysis screen: trailing spacer item of the list.
internal object `ComposableSingletons$EcranAnalyseKt` {
    /**
     * Adds 120 dp of empty space after the last row, so that row can scroll 120 dp above the
     * bottom edge.
     */
    val `lambda$-302096860`: @Composable() (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(120.dp))
    }
}
