package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import tg.milawe.geze.ui.composants.RondCategorie
import androidx.compose.ui.unit.dp

/** Category circle shown on the entry screen. */
internal val rondCategorieLambda: @Composable () -> Unit = {
    RondCategorie(
        "tag",
        38.dp
    )
}
