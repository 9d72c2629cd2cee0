package tg.milawe.geze.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.BoiteSmsDepot
import tg.milawe.geze.depots.LectureSmsDepot

/**
 * Surveille l'arrivée des SMS et lance le lecteur. Chaque arrivée relance une
 * attente courte, si bien que des SMS rapprochés ne donnent qu'un seul passage.
 */
class EcouteSms(
    private val boite: BoiteSmsDepot,
    private val lecture: LectureSmsDepot,
    private val portee: CoroutineScope,
    private val scanner: () -> Unit,
) {
    private var arreter: (() -> Unit)? = null
    private var enAttente: Job? = null

    fun armer() {
        // Arming twice would register a second watcher and lose the first stop handle. Nothing is
        // armed while reading is off or the inbox is not permitted.
        if (arreter != null || !lecture.actif() || !boite.autorisee()) return
        arreter = boite.surveiller { signaler() }
    }

    fun desarmer() {
        arreter?.invoke()
        arreter = null
        enAttente?.cancel()
        enAttente = null
    }

    private fun signaler() {
        // Each SMS restarts the 800 ms wait. SMS at 0 and 500 ms give one scan at 1300 ms.
        enAttente?.cancel()
        enAttente = portee.launch {
            delay(REGROUPEMENT_MS)
            scanner()
        }
    }

    companion object {
        /** Attente avant de lancer le lecteur, relancée à chaque SMS reçu. */
        const val REGROUPEMENT_MS = 800L
    }
}
