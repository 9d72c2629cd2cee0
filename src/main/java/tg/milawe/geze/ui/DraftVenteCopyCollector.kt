package tg.milawe.geze.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Duplique chaque panier sans conserver le client sélectionné
fun Flow<DraftVente>.copiesSansClient(): Flow<DraftVente> = map { it.copy(clientId = null, clientNom = null) }
