package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.PortesDuPoste
import tg.milawe.geze.ui.composants.DISQUE_PORTE
import tg.milawe.geze.ui.theme.GezeTheme

// Row of a day step: a round drawing on the left, title and optional phrase on the right.
@Composable
private fun EtapeDuJour(titre: String, phrase: String, dessin: @Composable () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clip comes before the background so that the fill stays inside the circle.
        Box(
            Modifier.size(62.dp).clip(CircleShape).background(DISQUE_PORTE)
                .border(2.dp, couleurs.or, CircleShape),
            contentAlignment = Alignment.Center,
        ) { dessin() }
        Spacer(Modifier.width(14.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(titre, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            // A blank phrase adds no second Text, so the spacedBy gap does not leave an empty line
            // under the title.
            if (phrase.isNotBlank()) {
                Text(phrase, color = couleurs.attenue, fontSize = 12.5.sp, lineHeight = 17.sp)
            }
        }
    }
}

// The doors circle around the centre, one full turn per minute.
@Composable
fun OrbiteDesPortes(portes: List<PortesDuPoste.Porte>, centre: @Composable () -> Unit) {
    val couleurs = GezeTheme.couleurs
    val taillePorte = 62.dp
    val transition = rememberInfiniteTransition(label = "orbite")
    // Linear easing keeps the speed constant at 6 degrees per second over 60 000 ms. Restart jumps
    // from 360 back to 0, which is the same position, so the loop shows no visible step.
    val angle = transition.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(60_000, easing = LinearEasing), RepeatMode.Restart),
        label = "angle",
    )
    // The BoxWithConstraints scope is passed on as `this`, so the orbit can size itself from the
    // available width.
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        orbiteDesPortesLambda1(taillePorte, couleurs, centre, portes, angle, this)
    }
}
