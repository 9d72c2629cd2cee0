/*
 * Wraps agency, header and footer text into a HabillageTicket, using XOF as the currency when r is
 * null.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Reglages

internal suspend fun loadHabillageTicket(
        agence: String, entete: String, bas: String, r: Reglages?,
    ) = GezeViewModel.HabillageTicket(agence, entete, bas, r?.devise ?: Devise.XOF)
