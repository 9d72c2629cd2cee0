/*
 * Draws IlClients in a square 6 dp larger than the shared TAILLE_ICONE_ENTREE, so changing that
 * constant also resizes this drawing.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IlClients
import tg.milawe.geze.ui.composants.TAILLE_ICONE_ENTREE

@Composable
fun EcranVentesIlClients(color: Color){
    IlClients(Modifier.size(TAILLE_ICONE_ENTREE + 6.dp))
}
