package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.Fente

/** Slot shape of the settings screen, drawn in the given colour; the third parameter keeps its default. */
internal val ReglagesFenteLambda: @Composable (Color) -> Unit = {
    Fente(Modifier.size(11.dp, 22.dp), it)
}
