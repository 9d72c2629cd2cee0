package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Small private helpers that read or write state values for the screens.
private fun saJourneeValeur(
    state: State<Float>
): Float {
    return state.value
}

private fun orbiteDesPortesValeur(
    state: State<Float>
): Float {
    return state.value
}

private fun ecranChoisirSonCodeMettreAJour(
    state: MutableState<String>,
    s: String
) {
    // Writing value makes every composition that read this state recompose.
    state.value = s
}
