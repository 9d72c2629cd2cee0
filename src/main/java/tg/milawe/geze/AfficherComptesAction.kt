package tg.milawe.geze

import androidx.compose.runtime.MutableState

/** Bascule l'affichage sur l'écran des comptes. */
internal class AfficherComptesAction(
    private val ecranState: MutableState<Ecran>,
) {
    suspend operator fun invoke() {
        // Writing this Compose state redraws readers of ecranState; nothing else changes.
        ecranState.value = Ecran.COMPTES
    }
}
