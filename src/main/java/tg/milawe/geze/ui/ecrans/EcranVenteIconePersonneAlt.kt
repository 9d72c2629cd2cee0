/*
 * Draws IcPersonne in a fixed 15 dp square with the caller's color; its body is the same as
 * EcranVenteIconePersonne.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IcPersonne

@Composable
fun EcranVenteIconePersonneAlt(color: Color) {
    IcPersonne(Modifier.size(15.dp),color)
}
