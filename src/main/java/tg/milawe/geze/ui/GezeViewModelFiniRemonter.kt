/*
 * Suspends until graph.remonteur.remonter completes, adding no steps of its own.
 */
package tg.milawe.geze.ui

internal suspend fun GezeViewModel.finiRemonter() {
    graph.remonteur.remonter()
}
