package tg.milawe.geze.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Compte les ventes enregistrées par personne
fun Flow<List<Vente>>.operationsParPersonne(): Flow<Map<String, Int>> = map { ventes ->
    ventes
        .asSequence()
        .filter { it.supprimeA == null }
        .mapNotNull { it.clientId?.takeIf(String::isNotBlank) }
        .groupingBy { it }
        .eachCount()
}
