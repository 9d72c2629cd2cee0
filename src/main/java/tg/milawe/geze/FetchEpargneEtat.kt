package tg.milawe.geze

import kotlinx.coroutines.flow.first
import tg.milawe.geze.ui.EpargneEtat
import tg.milawe.geze.ui.GezeViewModel

// Suspends until the savings state reports it is ready, then returns it.
internal suspend fun fetchEpargneEtat(vm: GezeViewModel): EpargneEtat = vm.epargne.first { it.pret }
