package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.Banknote
import com.composables.icons.lucide.Lucide
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.PortesDuPoste
import tg.milawe.geze.ui.composants.IlPorte
import tg.milawe.geze.ui.theme.GezeTheme

private val OR_VIF = Color(0xFFD8B45E)

/** L'or des accents, adapté au fond. */
@Composable
internal fun orTexte(): Color =
    if (GezeTheme.couleurs.sombre) OR_VIF else Color(0xFF8A6B26)

@Composable
private fun SaJournee(
    etapes: List<PortesDuPoste.Porte>,
    droits: Set<Droit>,
    prenom: String,
    patron: String,
) {
    val or = GezeTheme.couleurs.or
    // The dot keeps the bright gold in both themes; only the rail follows the theme's or.
    val vif = OR_VIF

    // Un point d'or descend la ligne du temps.
    val transition = rememberInfiniteTransition(label = "journee")
    // A linear 9 s sweep from 0 to 1. Restart jumps the dot back to the top instead of sliding it
    // back up.
    val point by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(9000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "point",
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Le rail doré relie les pastilles.
            .drawBehind {
                // One x shared by the rail and both circles keeps them on a single vertical axis.
                val centre = 31.5.dp.toPx()
                val debut = 40.dp.toPx()
                // Under 80dp of height, fin lies above debut and the rail is drawn upward.
                val fin = size.height - 40.dp.toPx()

                // La ligne du temps.
                drawLine(
                    color = or.copy(alpha = 0.45f),
                    start = Offset(centre, debut),
                    end = Offset(centre, fin),
                    strokeWidth = 3.dp.toPx(),
                    cap = StrokeCap.Round,
                )

                // Le point doré, avec son halo.
                val haut = 46.dp.toPx() + 7.5.dp.toPx()
                // The dot's centre runs from 53.5dp below the top to 54.5dp above the bottom. On a
                // 400dp column that is 53.5 to 345.5dp, and point 0.5 puts it at 199.5dp.
                val bas = size.height - 62.dp.toPx() + 7.5.dp.toPx()
                val y = haut + (bas - haut) * point
                drawCircle(
                    color = vif.copy(alpha = 0.28f),
                    radius = 12.5.dp.toPx(),
                    center = Offset(centre, y),
                )
                // The halo is drawn first so the solid dot stays on top of it.
                drawCircle(
                    color = vif,
                    radius = 7.5.dp.toPx(),
                    center = Offset(centre, y),
                )
            },
    ) {
        // Le matin : une étape par porte.
        RepereDuJour("LE MATIN") {
            // A Spacer given only a height has zero width, so this label lines up like the
            // iconless "LE SOIR".
            Spacer(Modifier.height(0.dp))
        }
        // With an empty list, only the evening cash step is shown.
        etapes.forEach { porte ->
            EtapeDuJour(
                porte.mot,
                PortesDuPoste.phrase(porte, droits),
            ) {
                IlPorte(porte = porte, modifier = Modifier.size(38.dp))
            }
        }

        // Le soir : la caisse, remise au patron.
        EtapeDuJour(
            "Le soir : ${PortesDuPoste.caisseDe(prenom)}",
            "Vous la comptez, puis remettez la recette à $patron.",
        ) {
            PastilleOr(taille = 38.dp) {
                Icon(
                    imageVector = Lucide.Banknote,
                    contentDescription = null,
                    tint = GezeTheme.couleurs.onOr,
                    modifier = Modifier.size(18.dp),
                )
            }
        }

        RepereDuJour("LE SOIR") {}
    }
}

/** Un repère du déroulé : son icône suivie de son mot. */
@Composable
private fun RepereDuJour(mot: String, icone: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .height(30.dp)
            .padding(start = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icone()
        Spacer(Modifier.width(8.dp))
        Text(
            text = mot,
            color = orTexte(),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp,
        )
    }
}
