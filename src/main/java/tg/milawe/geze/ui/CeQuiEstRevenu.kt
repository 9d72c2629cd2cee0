/*
 * Builds the return text only from how many comptes and operations there are.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Operation

suspend fun ceQuiEstRevenu(
    comptes: List<Compte>,
    operations: List<Operation>
): String = Bienvenue.texteRevenu(comptes.size, operations.size)
