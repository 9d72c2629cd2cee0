package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcOeil

/** Icône œil, teintée avec la couleur reçue. */
internal val ReglagesOeilLambda: @Composable (Color) -> Unit = { ink ->
    IcOeil(Modifier.size(19.dp), ink, true)
}
