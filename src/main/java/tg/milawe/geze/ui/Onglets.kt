/*
 * Derives the team mode from the connected user, the operators and lunique, then asks Activites
 * which tabs that mode gets for the activity.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Activites
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Operateur

suspend fun onglets(activite: Activite, connecte: String?, operateurs: List<Operateur>, lunique: String?): List<Onglet> {
    val mode = Equipe.modeDe(connecte, operateurs, lunique)
    return Activites.onglets(activite, mode)
}
