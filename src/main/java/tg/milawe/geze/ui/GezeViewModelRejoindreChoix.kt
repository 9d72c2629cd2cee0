/*
 * Calls choisirActivite with false for its second argument and returns its nullable String
 * unchanged.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite

internal suspend fun GezeViewModel.rejoindreChoix(module: Activite): String? =
    choisirActivite(module, false)
