/*
 * Passes the actif flag straight to the model's majLogoImprime as a function value.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class MajLogoImprime(private val model: GezeViewModel) : (Boolean) -> Unit {
    override fun invoke(actif: Boolean) = model.majLogoImprime(actif)
}
