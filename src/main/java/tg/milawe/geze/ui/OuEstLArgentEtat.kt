package tg.milawe.geze.ui

import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.JourBoutique
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.OuEstLArgent
import tg.milawe.geze.domain.ServiceCaisse

suspend fun ouEstLArgentEtat(donnees: Triple<List<Compte>, List<Operation>, List<ServiceCaisse>>, nomDuPatron: Map<String, String>, activite: Activite, equipeProchain: Boolean, patron: Pair<Long, Long?>): OuEstLArgentEtat? {
    val parkings = donnees.component1()
    val operations = donnees.component2()
    val caisses = donnees.component3()
    val des = patron.component1()
    val maintenant = patron.component2()
    // A state exists only for BOUTIQUE with equipeProchain set; every other case returns null.
    if (activite == Activite.BOUTIQUE && equipeProchain) {
        // Reading starts at the beginning of des's day in the system's current time zone.
        val reveil = OuEstLArgent.lire(parkings, operations, caisses, nomDuPatron, JourBoutique.debutDuJour(des, TimeZone.currentSystemDefault()))
        // A null reading also gives a null state.
        if (reveil != null) {
            return OuEstLArgentEtat(reveil, des, maintenant)
        }
    }
    return null
}

/**
 * Ce que l'écran « Où est l'argent ? » montre : la vue elle-même et, le cas
 * échéant, la date de sa dernière mise à jour.
 */
data class OuEstLArgentEtat(
    val vue: OuEstLArgent.Vue,
    /** L'heure courante, pour juger de l'âge de la vue. */
    val maintenant: Long,
    /** La date de la dernière mise à jour, si elle est connue. */
    val aJourLe: Long?
)
