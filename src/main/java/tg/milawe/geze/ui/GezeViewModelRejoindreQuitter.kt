/*
 * Suspends until quitterPoste finishes, with nothing done before or after.
 */
package tg.milawe.geze.ui

internal suspend fun GezeViewModel.rejoindreQuitter() {
    quitterPoste()
}
