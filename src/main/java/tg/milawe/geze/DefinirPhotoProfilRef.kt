/*
 * Forwards each String to definirPhotoProfil on receiver, cast to GezeViewModel per call.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

class DefinirPhotoProfilRef(private val receiver: Any?) :
    (String) -> Unit {
    override fun invoke(p1: String) {
        (receiver as GezeViewModel).definirPhotoProfil(p1)
    }
}
