package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IlAnalyse

/** Illustration analyse ; la couleur reçue n'est pas utilisée. */
internal val ReglagesLambda3: @Composable (Color) -> Unit = { _ ->
    IlAnalyse(Modifier.size(22.dp))
}
