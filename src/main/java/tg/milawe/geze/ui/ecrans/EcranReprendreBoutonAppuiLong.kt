package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Reproduit le gestionnaire d'appui de `BoutonAppuiLong` pour maintenir l'état
 * pressé pendant l'appui.
 */
internal suspend fun PressGestureScope.pressBoutonAppui(
    appui: MutableState<Boolean>,
    offset: Offset
) {
    appui.value = true
    // This returns whether the press is released or cancelled, so the flag is cleared either way.
    tryAwaitRelease()
    appui.value = false
}
