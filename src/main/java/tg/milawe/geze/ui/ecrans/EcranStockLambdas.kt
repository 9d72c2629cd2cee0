package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcFiltre
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcRetour

/** Back icon of the stock screen. */
internal val retourLambda: @Composable (Modifier, Color) -> Unit = { it, c ->
    IcRetour(it, c)
}

/** Search icon of the stock screen. */
internal val loupeLambda: @Composable (Modifier, Color) -> Unit = { it, c ->
    IcLoupe(it, c)
}

/** Filter icon of the stock screen. */
internal val filtreLambda: @Composable (Modifier, Color) -> Unit = { it, c ->
    IcFiltre(it, c)
}
