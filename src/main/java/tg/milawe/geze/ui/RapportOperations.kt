package tg.milawe.geze.ui

import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Operation

/** Opérations, comptes et dettes utiles au rapport. */
internal fun rapportOperations(
    operations: List<Operation>,
    comptes: List<Compte>,
    dettes: List<Dette>,
): Triple<List<Operation>, List<Compte>, List<Dette>> = Triple(operations, comptes, dettes)
