package tg.milawe.geze

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Retire l'observateur du cycle de vie quand l'effet est supprimé.
class LifecycleObserverDisposable(
    private val proprietaireCycle: LifecycleOwner,
    private val observateur: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Called when the effect leaves composition or its keys change, so the observer never outlives
     * it.
     */
    override fun dispose() {
        proprietaireCycle.lifecycle.removeObserver(observateur)
    }
}
