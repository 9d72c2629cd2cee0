package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcPortefeuille

/** Icône portefeuille, teintée avec la couleur reçue. */
internal val ReglagesPortefeuilleLambda: @Composable (Color) -> Unit = { ink ->
    IcPortefeuille(Modifier.size(19.dp), ink)
}
