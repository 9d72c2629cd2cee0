package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcImprimante

/** Printer icon of the settings screen, drawn in the given colour. */
internal val ReglagesImprimanteLambda: @Composable (Color) -> Unit = {
    IcImprimante(Modifier.size(17.dp), it)
}
