/*
 * Runs rendreLesCaissesEgarees first, then assurerCaisse for whatever _activite holds once that
 * finishes.
 */
package tg.milawe.geze.ui

internal suspend fun GezeViewModel.finiCaisses() {
    rendreLesCaissesEgarees()
    assurerCaisse(_activite.value)
}
