/*
 * Computes the movements of an optional till session over the given operations, from its opening
 * with no end bound, or null without a session.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.ServiceCaisse

suspend fun mouvementsCaisse(caisse: ServiceCaisse?, donnees: List<Operation>): Caisse.MouvementsCaisse? {
    if (caisse != null) {
        val fin = Long.MAX_VALUE
        return Caisse.mouvements(donnees, caisse.compteId, caisse.ouvertLe, fin)
    }
    return null
}
