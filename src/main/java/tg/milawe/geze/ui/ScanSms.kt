package tg.milawe.geze.ui

import tg.milawe.geze.depots.BoiteSmsDepot
import tg.milawe.geze.depots.LectureSmsDepot
import tg.milawe.geze.depots.PaysDepot
import tg.milawe.geze.domain.FluxSms

/**
 * Le portier unique de l'import des SMS : lit la boîte SMS et en tire des suggestions
 * via le moteur [FluxSms].
 */
class ScanSms(
    private val boite: BoiteSmsDepot,
    private val lecture: LectureSmsDepot,
    private val pays: PaysDepot,
) {
    /**
     * Joue un relevé. `null` si rien n'a été lu (lecture inactive ou boîte SMS non
     * autorisée).
     */
    fun passer(): List<FluxSms.SuggestionSms>? {
        // Returns null before reading the inbox, so callers can tell nothing read apart from an
        // empty suggestion list.
        if (!lecture.actif() || !boite.autorisee()) return null
        val recu = boite.lire(lecture.depuis()) // depuis le dernier relevé
        // Only the suggestions are kept from the result.
        return FluxSms.passer(recu, emptyMap(), lecture.traites(), pays.lire()).suggestions
    }
}
