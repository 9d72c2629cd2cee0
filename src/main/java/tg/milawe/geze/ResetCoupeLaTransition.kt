/*
 * Clears the given Boolean state by setting it to false.
 */
package tg.milawe.geze

import androidx.compose.runtime.MutableState

/**
 * Never actually suspends; the body is a single assignment.
 */
internal suspend fun resetCoupeLaTransition(coupeLaTransition: MutableState<Boolean>) {
    coupeLaTransition.value = false
}
