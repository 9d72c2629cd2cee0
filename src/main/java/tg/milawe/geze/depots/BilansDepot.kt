/*
 * Stores which report rhythms are active; figures in notifications default to shown.
 */
package tg.milawe.geze.depots

import tg.milawe.geze.domain.RythmeBilan

interface BilansDepot {
    fun actifs(): Set<RythmeBilan>
    fun definirActif(rythme: RythmeBilan, actif: Boolean)
    fun auMoinsUn(): Boolean
    fun chiffresDansLaNotification(): Boolean = true
}
