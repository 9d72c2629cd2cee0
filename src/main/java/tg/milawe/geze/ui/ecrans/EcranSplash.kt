package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.Marque
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * L'écran d'ouverture : la marque au milieu, le temps que l'application lise son état. Il ne
 * décide de rien ; l'appelant cherche les nouveautés puis mène à l'accueil ou à la première
 * ouverture.
 */
@Composable
fun EcranSplash() {
    val c = GezeTheme.couleurs
    Column(
        Modifier.fillMaxSize().background(c.fond),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Marque(taille = 44.sp, couleurPoint = c.or)
        Spacer(Modifier.height(28.dp))
        CircularProgressIndicator(Modifier.size(22.dp), color = c.or, strokeWidth = 2.dp)
    }
}
