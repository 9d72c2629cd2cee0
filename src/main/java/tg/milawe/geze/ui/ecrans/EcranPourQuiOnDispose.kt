package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * Ferme la place quand l'effet est retiré de la composition.
 */
internal fun DisposableEffectScope.fermerLaPlaceAuDispose(surFermerLaPlace: () -> Unit): DisposableEffectResult =
    onDispose { surFermerLaPlace() }
