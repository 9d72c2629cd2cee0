package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcTheme

/** Icône thème, teintée avec la couleur reçue. */
internal val ReglagesThemeLambda: @Composable (Color) -> Unit = { ink ->
    IcTheme(Modifier.size(19.dp), ink)
}
