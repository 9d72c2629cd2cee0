package tg.milawe.geze.ui

import tg.milawe.geze.domain.BilanComptes
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.VueComptes

/** Le bilan des comptes. */
internal suspend fun GezeViewModel.comptesBilan(
    comptes: List<Compte>,
    operations: List<Operation>
): BilanComptes = VueComptes.bilan(comptes, operations)
