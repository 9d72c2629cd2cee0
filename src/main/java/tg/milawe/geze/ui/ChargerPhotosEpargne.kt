/*
 * Loads a photo for each missing name, drops null loads, and merges the found pairs into
 * _photosEpargne.
 */
package tg.milawe.geze.ui

suspend fun GezeViewModel.chargerPhotosEpargne(manquants: List<String>) {
    val nouvelles = manquants.mapNotNull { nom ->
        graph.photosEpargne.charger(nom)?.let { nom to it }
    }
    if (nouvelles.isNotEmpty()) {
        _photosEpargne.value = _photosEpargne.value + nouvelles
    }
}
