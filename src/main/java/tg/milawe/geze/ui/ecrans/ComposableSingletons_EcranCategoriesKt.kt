/*
 * Keeps composable lambdas for the categories screen as object properties, so each is built once
 * and every caller shares the same instance. They are spacers of 4, 8 and 24 dp, a two-argument
 * lambda that ignores its inputs and draws nothing, and a back icon whose tint is fixed.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.theme.Marque

/**
 * Singletons Compose pour `EcranCategories`.
 */
object ComposableSingletons_EcranCategoriesKt {
    /**
     * The LazyItemScope receiver means these spacers can only be invoked inside a lazy list item.
     */
    val spacer4Lambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }
    val spacer8Lambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }
    val spacer24Lambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }
    val unusedBooleanLambda: @Composable (Boolean, () -> Unit) -> Unit =
        { _, _ -> }

    /**
     * Colour is fixed to Marque.Ivoire; only the modifier varies per call.
     */
    @Suppress("ktlint:standard:function-naming")
    val retourIconLambda: @Composable (Modifier) -> Unit = { m -> IcRetour(m, Marque.Ivoire) }
}
