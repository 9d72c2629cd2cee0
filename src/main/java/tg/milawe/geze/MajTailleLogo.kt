/*
 * Forwards a chosen LogoTicket.Taille to the model's majTailleLogo, packaged as a one-argument
 * function value.
 */
package tg.milawe.geze

import tg.milawe.geze.domain.LogoTicket
import tg.milawe.geze.ui.GezeViewModel

internal class MajTailleLogo(private val model: GezeViewModel) : (LogoTicket.Taille) -> Unit {
    override fun invoke(taille: LogoTicket.Taille) = model.majTailleLogo(taille)
}
