/*
 * Draws storyset illustrations that drift slowly up and down, plus a looping crossfade between the
 * shop and parking scenes. Both composables use flotte, which moves the element with a
 * graphicsLayer translation driven by an infinite transition that reverses every half period. When
 * animationsCoupees() is true, flotte returns the modifier unchanged and the crossfade stays on
 * the shop scene. The painters come from peintureDIllustration.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Fait flotter l'élément de haut en bas ; lecture figée si les animations système sont coupées. */
@Composable
private fun Modifier.flotte(amplitude: Dp, demiPeriodeMs: Int): Modifier {
    if (animationsCoupees()) {
        return this
    }
    val transition = rememberInfiniteTransition(label = "flotte")
    val avance = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(demiPeriodeMs),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "flotte",
    )
    val amplitudePx = with(LocalDensity.current) { amplitude.toPx() }
    // A negative translationY moves the element up. For example, 7.dp at density 2 is 14 px, and
    // avance runs 0→1 over 3000 ms and back. The image rises up to 14 px and returns, for a full
    // 6000 ms cycle.
    return graphicsLayer { translationY = -amplitudePx * avance.value }
}

/**
 * Une illustration des storysets, à la taille donnée, qui flotte doucement de haut en bas.
 */
@Composable
fun IllustrationStoryset(
    ill: Illustration,
    taille: Dp,
    modifier: Modifier = Modifier,
    amplitude: Dp = 7.dp,
    demiPeriodeMs: Int = 3000,
) {
    androidx.compose.foundation.Image(
        painter = peintureDIllustration(ill),
        contentDescription = null,
        modifier = modifier
            .size(taille)
            .flotte(amplitude, demiPeriodeMs),
    )
}

/**
 * Fondu en boucle de 7 s entre la boutique et le stationnement, immobile sur la
 * boutique si les animations système sont coupées.
 */
@Composable
fun IllustrationMetier(
    taille: Dp,
    modifier: Modifier = Modifier,
) {
    // voilage is the shop image's opacity, and the parking image gets 1 - voilage, so at 0.5 both
    // scenes show at half opacity.
    val voilage = if (animationsCoupees()) {
        1f
    } else {
        val transition = rememberInfiniteTransition(label = "metier")
        // initialValue and targetValue are both 1f, so only the keyframes below change the value
        // during the cycle.
        transition.animateFloat(
            initialValue = 1f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = keyframes {
                    durationMillis = 7000
                    // Boutique, fondu vers le stationnement, puis retour à la boutique.
                    1f at 0
                    // The shop holds for 2940 ms, then fades out over 560 ms.
                    1f at 2940
                    0f at 3500
                    // The parking scene holds for 2940 ms, then fades back over the final 560 ms,
                    // ending at 1f to match the loop's start.
                    0f at 6440
                    1f at 7000
                },
            ),
            label = "metier",
        ).value
    }
    // The whole pair floats together, with a larger amplitude and a shorter half period than
    // IllustrationStoryset's defaults.
    Box(
        modifier = modifier.size(taille).flotte(amplitude = 10.dp, demiPeriodeMs = 2200),
        contentAlignment = Alignment.TopStart,
    ) {
        androidx.compose.foundation.Image(
            painter = peintureDIllustration(Illustration.BOUTIQUE),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().alpha(voilage),
        )
        // The parking image is composed only while the shop image is not fully opaque.
        if (voilage < 1f) {
            androidx.compose.foundation.Image(
                painter = peintureDIllustration(Illustration.PARKING),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(1f - voilage),
            )
        }
    }
}
