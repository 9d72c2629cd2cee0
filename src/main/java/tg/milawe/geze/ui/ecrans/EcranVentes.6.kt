package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcImprimante
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/** Bouton d'impression du ticket, affiché seulement si une imprimante est choisie. Pendant l'envoi,
 *  le bouton n'est plus cliquable et une barre de progression le remplit en boucle. */
@Composable
fun BoutonImprimer(
    imprimanteChoisie: Boolean,
    enCours: Boolean,
    libelle: String = "Imprimer le ticket",
    surImprimer: () -> Unit,
) {
    // Returning before the animation is created means nothing is drawn and no transition runs
    // until a printer is chosen.
    if (!imprimanteChoisie) return
    val c = GezeTheme.couleurs
    // 0→1 puis recommence : la barre de progression se remplit en boucle pendant l'envoi.
    val transition = rememberInfiniteTransition(label = "impression")
    // With a 900 ms linear tween that restarts at 0, the bar grows evenly: after 450 ms it covers
    // half the width, then jumps back to empty.
    val avance by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "avance",
    )
    Spacer(Modifier.height(7.dp))
    // The clip also rounds the progress fill drawn inside. While sending, no click handler is
    // attached, so repeated taps cannot start a second send.
    Box(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(14.dp))
            .border(1.5.dp, c.or, RoundedCornerShape(14.dp))
            .then(
                if (enCours) Modifier
                else Modifier.clicNomme(libelle, surClic = remember(surImprimer) { { surImprimer() } })
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn before the Row, anchored top-left, so the fill grows from the left edge beneath
        // the icon and text.
        if (enCours) {
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(avance) // largeur proportionnelle à l'avancement animé
                    .background(c.or.copy(alpha = 0.18f)),
            )
        }
        // Filling the whole box keeps the content centred over the fill at any width.
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcImprimante(Modifier.size(19.dp), c.or)
            Spacer(Modifier.width(9.dp))
            Text(
                text = if (enCours) "Envoi vers l'imprimante…" else libelle,
                color = c.or,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}
