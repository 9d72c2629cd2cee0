/*
 * Adapts receiver into a no-argument callback that runs consommerEnseignementSwipe on it.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class ConsommerEnseignementSwipeRef(private val receiver: Any?) :
    () -> Unit {
    override fun invoke() {
        (receiver as GezeViewModel).consommerEnseignementSwipe()
    }
}
