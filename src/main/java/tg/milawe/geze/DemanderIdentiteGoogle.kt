package tg.milawe.geze

import tg.milawe.geze.data.IdentiteGoogle
import tg.milawe.geze.ui.GezeViewModel

/*
 * Demande d’identité Google : on efface d’abord la dernière erreur, on appelle
 * IdentiteGoogle.demander, puis on traite l’issue (jeton → surJeton, annulation →
 * surJeton(null), échec → erreur puis surJeton(null), sans réponse → sélecteur
 * marqué cassé et passage au secours).
 */

internal suspend fun demanderIdentiteGoogle(
    vm: GezeViewModel,
    contexteGoogle: android.content.Context,
    clientId: String,
    surJeton: (String?) -> Unit,
    selecteurCasse: androidx.compose.runtime.MutableState<Boolean>,
    parLeSecours: () -> Unit,
) {
    // Cleared first so an earlier attempt's error is not still shown during, or after, this one.
    vm.direIdentiteGoogle(null)
    when (val res = IdentiteGoogle.demander(contexteGoogle, clientId)) {
        is IdentiteGoogle.Resultat.Jeton -> surJeton(res.idToken)
        IdentiteGoogle.Resultat.Annule -> surJeton(null)
        is IdentiteGoogle.Resultat.Echec -> {
            vm.direIdentiteGoogle(res.motif)
            surJeton(null)
        }
        // Only this outcome never calls surJeton; the selector is marked broken and parLeSecours
        // takes over instead.
        IdentiteGoogle.Resultat.SansReponse -> {
            selecteurCasse.value = true
            parLeSecours()
        }
    }
}
