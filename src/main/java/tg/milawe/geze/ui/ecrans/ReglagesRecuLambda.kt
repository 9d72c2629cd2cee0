package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcRecu

/** Icône reçu, teintée avec la couleur reçue. */
internal val ReglagesRecuLambda: @Composable (Color) -> Unit = { ink ->
    IcRecu(Modifier.size(19.dp), ink)
}
