package tg.milawe.geze.depots

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.EntreeParQr
import tg.milawe.geze.domain.RoleAppareil

interface ActiviteDepot {
    fun lire(): Activite
    fun ecrire(activite: Activite)

    // Le compte dont l'appareil porte cette activité — null tant qu'aucun
    // n'est choisi.
    fun lireCompte(activite: Activite): String?
    fun ecrireCompte(activite: Activite, compteId: String)

    /**
     * By default duplicates count as already tidied, and marking them does nothing.
     */
    fun doublonsRanges(): Boolean = true
    fun marquerDoublonsRanges() {}

    /**
     * By default the QR entry is discarded, so entreeParQr stays null.
     */
    fun noterEntreeParQr(entree: EntreeParQr) {}
    fun entreeParQr(): EntreeParQr? = null

    // Le rôle de cet appareil ; null = jamais choisi.
    fun ecrireRole(role: RoleAppareil)
    fun lireRole(): RoleAppareil?
}
