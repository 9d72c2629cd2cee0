package tg.milawe.geze.ui

import kotlinx.coroutines.delay

/**
 * Pose d'abord le point de départ (un échec est ignoré), puis descend une fois
 * toutes les 5 min, sans fin.
 */
suspend fun surveiller(model: GezeViewModel) {
    runCatching { model.poserLePointDeDepart() }
    while (true) {
        // First descent runs immediately, then one every 300000 ms, forever.
        model.descendreUneFois()
        delay(5 * 60 * 1000L)
    }
}
