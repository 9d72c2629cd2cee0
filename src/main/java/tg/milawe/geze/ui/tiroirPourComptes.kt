package tg.milawe.geze.ui

import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.ServiceCaisse

/** Filtre les services de caisse du tiroir selon les identifiants des comptes donnés. */
internal fun tiroirPourComptes(vue: List<ServiceCaisse>, comptes: List<Compte>): List<ServiceCaisse> =
    Caisse.duTiroir(vue, comptes.map { it.id }.toSet())
