/*
 * Draws an animated check badge from one progress value that runs from 0 to 1 over 560 ms. Each
 * frame derives the disc's fade and growth (progress 0 to 0.35) and the tick's drawn length (0.30
 * to 1) from it, so the two phases briefly overlap.
 */
@file:JvmName("PastilleOkKt")

package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.sin

/**
 * Pastille « c'est fait » – un disque doux apparaît, puis la coche se dessine trait par
 * trait. [couleur] teinte le disque et la coche.
 */
@Composable
fun PastilleOk(
    couleur: Color,
    modifier: Modifier = Modifier,
    taille: Dp = 54.dp,
    texte: String = "C'est fait",
) {
    // Kept with remember so recomposition keeps the current progress instead of restarting it.
    val avancee = remember { Animatable(0f) }
    // The Unit key runs the animation once, when the badge enters composition.
    LaunchedEffect(Unit) {
        avancee.animateTo(1f, tween(560, easing = FastOutSlowInEasing))
    }

    Canvas(
        modifier.size(taille).semantics(mergeDescendants = false) { contentDescription = texte }
    ) {
        val t = avancee.value
        val s = size.minDimension
        val centre = Offset(size.width / 2f, size.height / 2f)

        // Disque : apparition rapide (35 % de la durée) avec un léger dépassement.
        val a = (t / 0.35f).coerceIn(0f, 1f)
        // Overshoot peaks mid-phase: at a = 0.5 the sine is 1, so the scale is 1.12, then it
        // returns to 1 at a = 1.
        val echelle = if (a < 1f) 1f + 0.12f * sin(PI.toFloat() * a) else 1f
        drawCircle(couleur.copy(alpha = 0.16f * a), radius = s / 2f * a * echelle, center = centre)

        // Coche : tracée à partir de 30 % de l'animation, jusqu'à la fin.
        val b = ((t - 0.30f) / 0.70f).coerceIn(0f, 1f)
        if (b > 0f) {
            val p1 = Offset(centre.x - s * 0.20f, centre.y + s * 0.02f)
            val p2 = Offset(centre.x - s * 0.05f, centre.y + s * 0.17f)
            val p3 = Offset(centre.x + s * 0.22f, centre.y - s * 0.16f)
            val l1 = (p2 - p1).getDistance()
            val l2 = (p3 - p2).getDistance()
            // Length drawn along the two-segment path; e.g. b = 0.5 covers half of l1 + l2, which
            // may stop inside the first segment.
            val longueur = b * (l1 + l2)
            val epaisseur = s * 0.095f
            drawLine(
                couleur,
                p1,
                p1 + (p2 - p1) * (longueur / l1).coerceAtMost(1f),
                epaisseur,
                StrokeCap.Round,
            )
            // The second segment starts only after the first is complete and gets whatever length
            // remains beyond l1.
            if (longueur > l1) {
                drawLine(
                    couleur,
                    p2,
                    p2 + (p3 - p2) * ((longueur - l1) / l2).coerceAtMost(1f),
                    epaisseur,
                    StrokeCap.Round,
                )
            }
        }
    }
}
