/*
 * Maps each operator id to its name; on duplicate ids, the sorties entry wins.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operateur

suspend fun nomsOperateurs(entre: List<Operateur>, sorties: List<Operateur>): Map<String, String> {
    return (entre + sorties).associate { it.id to it.nom }
}
