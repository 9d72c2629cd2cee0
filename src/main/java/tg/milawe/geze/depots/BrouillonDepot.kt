/*
 * Saves a single sale draft: its lines, fixed or percentage discount, client, credit flag, typed
 * cash, due date, eve reminder and save time; reading may return null.
 */
package tg.milawe.geze.depots

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.LigneBrouillon

interface BrouillonDepot {
    fun lire(): BrouillonRepris?

    fun ecrire(
        lignes: List<LigneBrouillon>,
        remise: Long,
        remisePourcent: Int?,
        clientId: String?,
        clientNom: String?,
        credit: Boolean,
        encaisseChiffres: String,
        echeance: LocalDate?,
        rappelVeille: Boolean,
        maintenant: Long,
    )
}
