/*
 * Builds a `Tactile` bound to the composition's haptic feedback and coroutine scope, and rebuilds
 * it only when `actif`, the feedback object or the scope changes.
 */
@file:JvmName("TactileKt")

package tg.milawe.geze.ui.composants

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalHapticFeedback

@Composable
fun rememberTactile(actif: Boolean): Tactile {
    val natif = LocalHapticFeedback.current
    // This scope is cancelled when the composable leaves the composition, which stops multi-beat
    // patterns still playing.
    val portee = rememberCoroutineScope()
    // Le niveau API est interrogé à la création du Tactile.
    return remember(actif, natif, portee) {
        Tactile(actif, niveauDuSysteme(), portee) { natif.performHapticFeedback(it) }
    }
}
