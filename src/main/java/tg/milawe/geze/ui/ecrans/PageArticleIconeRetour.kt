/*
 * Passes the caller's modifier and color to IcRetour unchanged, adding no size or layout of its
 * own.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcRetour

@Composable
fun PageArticleIconeRetour(modifier: Modifier , color : Color) {
    IcRetour(
        modifier,
        color
    )
}
