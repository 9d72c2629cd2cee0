package tg.milawe.geze.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tg.milawe.geze.depots.fond

/**
 * Demande le jeton Google en silence, en arrière-plan : appelle `avec` avec le
 * jeton s'il est obtenu, sinon `sinon`.
 */
fun GezeViewModel.avecLeJetonGoogle(
    avec: (String) -> Unit,
    sinon: () -> Unit,
    clientId: String,
) {
    viewModelScope.launch {
        // The token is fetched on `fond`; the chosen callback then runs back in viewModelScope's
        // context.
        val jeton = withContext(fond) { jetonGoogle(clientId) }
        if (jeton != null) avec(jeton) else sinon()
    }
}
