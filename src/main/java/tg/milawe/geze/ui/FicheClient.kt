package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Vente

/** Les opérations et ventes d'un client, réunies en une paire. */
internal suspend fun ficheClient(
    ops: List<Operation>,
    ventes: List<Vente>,
): Pair<List<Operation>, List<Vente>> = ops to ventes
