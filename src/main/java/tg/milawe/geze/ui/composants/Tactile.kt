/*
 * Plays one of four gestures as haptic feedback through the injected `jouer` callback, and does
 * nothing at all when `actif` is false. Each gesture's pattern comes from `Haptique.motif` for the
 * given `sdk`. A one-beat pattern plays at once on the caller's thread, while longer patterns run
 * in a coroutine launched in `portee`. Each impulse becomes a Compose `HapticFeedbackType` before
 * it is played.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tg.milawe.geze.domain.Haptique

/**
 * Les quatre gestes tactiles et leur motif – coupé dans son ensemble quand
 * `actif` est faux. Les motifs de plusieurs battements passent par une
 * coroutine de la portée.
 */
class Tactile(
    private val actif: Boolean,
    private val sdk: Int,
    private val portee: CoroutineScope,
    private val jouer: (HapticFeedbackType) -> Unit,
) {
    fun tic() = motif(Haptique.Geste.ORDINAIRE)

    fun ticFerme() = motif(Haptique.Geste.RETRAIT)

    fun valide() = motif(Haptique.Geste.VALIDATION)

    fun refus() = motif(Haptique.Geste.REFUS)

    private fun motif(geste: Haptique.Geste) {
        if (!actif) return
        val suite = Haptique.motif(geste, sdk)
        // A single beat skips the coroutine, so any `attenteMs` it carries is ignored; an empty
        // pattern takes the other branch and plays nothing.
        if (suite.size == 1) {
            jouer(traduire(suite.first().impulsion))
        } else {
            portee.launch {
                // Beats play in list order; a wait of zero or less plays right after the previous
                // beat.
                suite.forEach { battement ->
                    if (battement.attenteMs > 0) delay(battement.attenteMs)
                    jouer(traduire(battement.impulsion))
                }
            }
        }
    }

    private fun traduire(impulsion: Haptique.Impulsion): HapticFeedbackType = when (impulsion) {
        // For example, sdk 27 gives TextHandleMove and sdk 26 gives KeyboardTap.
        Haptique.Impulsion.LEGERE -> if (sdk >= 27) {
            HapticFeedbackType.TextHandleMove
        } else {
            // Repli sous l'API 27 : le clavier.
            HapticFeedbackType.KeyboardTap
        }
        Haptique.Impulsion.FRANCHE -> HapticFeedbackType.LongPress
        Haptique.Impulsion.CONFIRMATION -> HapticFeedbackType.Confirm
        Haptique.Impulsion.REJET -> HapticFeedbackType.Reject
    }
}
