/*
 * Flashes newly added rows. When a row's id is in the new-row set, an effect notifies
 * LocalNouveauteVue, scrolls the first new row into view after a pause, then fades a gold
 * background to nothing. The brille flag and the Animatable phase link that effect to the
 * drawBehind step.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import kotlinx.coroutines.delay
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Durées de la surbrillance d'un champ, en millisecondes.
 */
internal object Surbrillance {
    const val MS_AVANT_DESCENTE = 150L
    const val MS_ALLUMAGE = 1000L
    const val MS_AVANT_EXTINCTION = 1500L
}

/** Appelé quand une ligne neuve est surlignée. */
val LocalNouveauteVue = staticCompositionLocalOf<() -> Unit> { {} }

fun doitSurligner(idLigne: String, lignesNeuves: Set<String>): Boolean =
    idLigne in lignesNeuves

/**
 * Only the first element of the set in its iteration order is scrolled to, so several new rows
 * cause a single scroll. An empty set matches no row.
 */
fun doitAmenerDansLaVue(idLigne: String, lignesNeuves: Set<String>): Boolean =
    idLigne == lignesNeuves.firstOrNull()

@Composable
fun Modifier.surbrillanceNouveaute(idLigne: String, lignesNeuves: Set<String>): Modifier {
    val couleurs = GezeTheme.couleurs
    val or = couleurs.or.copy(alpha = if (couleurs.sombre) 0.20f else 0.38f)
    val coupe = animationsCoupees()

    var brille by remember { mutableStateOf(false) }
    val phase = remember { Animatable(0f) }
    val ancrage = remember { BringIntoViewRequester() }
    val prevenirOnglet = LocalNouveauteVue.current

    // Keyed on both arguments, so the effect restarts, and the flash replays, whenever the set or
    // the id changes.
    LaunchedEffect(lignesNeuves, idLigne) {
        if (!doitSurligner(idLigne, lignesNeuves)) return@LaunchedEffect
        prevenirOnglet()
        if (doitAmenerDansLaVue(idLigne, lignesNeuves)) {
            // Laissons l'écran se poser avant de défiler.
            delay(Surbrillance.MS_AVANT_DESCENTE)
            ancrage.bringIntoView()
        }
        // When animationsCoupees() is true, the row is still announced and scrolled to, but it is
        // not drawn highlighted.
        if (coupe) return@LaunchedEffect
        brille = true
        // finally resets brille even when the coroutine is cancelled, so no partial highlight
        // stays drawn.
        try {
            phase.snapTo(1f)
            phase.animateTo(0f, tween(1000, easing = EaseOutCubic))
        } finally {
            brille = false
        }
    }

    return bringIntoViewRequester(ancrage).then(
        if (!brille) Modifier else Modifier.drawBehind {
            drawRect(
                color = or.copy(alpha = or.alpha * phase.value),
            )
        },
    )
}
