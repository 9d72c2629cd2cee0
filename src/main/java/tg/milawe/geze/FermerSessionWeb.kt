/*
 * Forwards a possibly null alias to the model's fermerSessionWeb without checking or changing it.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class FermerSessionWeb(private val model: GezeViewModel) : (String?) -> Unit {
    override fun invoke(alias: String?) = model.fermerSessionWeb(alias)
}
