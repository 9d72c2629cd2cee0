/*
 * Bundles parking accounts, operations and till sessions into one Triple in that order, which
 * ouEstLArgentEtat unpacks by position.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.ServiceCaisse

suspend fun regrouperDonnees(parkings: List<Compte>, donnees: List<Operation>, caisses: List<ServiceCaisse>): Triple<List<Compte>, List<Operation>, List<ServiceCaisse>> {
    return Triple(parkings, donnees, caisses)
}
