package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Doublons
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Recuperation
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.maintenant

/**
 * La source de l'etat de l'interface. Toute ecriture passe par le depot [Graphe].
 * Les etats sont exposes en [StateFlow].
 */
class GezeViewModel(private val graph: Graphe) : ViewModel() {

    private val _activite = MutableStateFlow(Activite.entries.first())

    val onglets: StateFlow<List<Onglet>> = MutableStateFlow(emptyList())

    /**
     * Range les doublons : les types d'engin a fondre sont fusionnes, puis, une
     * seule fois par installation, les caisses vides et inutilisees sont
     * archivees. Les erreurs sont avalees.
     */
    private suspend fun rangerLesDoublons() {
        // A failure at any step stops the pass before marquerDoublonsRanges, so the one-time
        // cleanup runs again on the next call.
        runCatching {
            val b = graph.lireCarnetBrut()
            val maintenant = maintenant()
            val aFondre = Doublons.enginsAFondre(b.typesEngin, b.passages, maintenant)
            if (!aFondre.vide) {
                graph.enUneFois {
                    graph.fondreEngins(aFondre)
                }
            }
            // Fouille et fusion des caisses : une seule fois par installation.
            if (!graph.activite.doublonsRanges()) {
                // Ids referenced by operations, debts, services or goals; null links are dropped.
                val comptesUtilises = b.operations.map { it.compteId }.toSet() +
                    b.dettes.mapNotNull { it.compteConcerneId }.toSet() +
                    b.servicesCaisse.map { it.compteId }.toSet() +
                    b.objectifs.mapNotNull { it.compteId }.toSet()
                // Une caisse au repos depuis plus de 24 h ne porte plus une saisie
                // proche : on peut replier les doublons. La grace evite de ranger un
                // doublon tout neuf, avant que ses transactions ne s'y posent.
                val arcadesAuRepos = graph.reglages.observer().first()?.compteParDefautId
                val dormantes = Activite.entries.map { graph.activite.lireCompte(it) }.filterNotNull()
                val fouillees = dormantes + listOfNotNull(arcadesAuRepos)
                // The cutoff is one day before now, e.g. now = 200_000_000 gives 113_600_000.
                val aRanger = Doublons.caissesVidesARanger(b.comptes, comptesUtilises, fouillees.toSet(), maintenant - JOUR_MS)
                if (aRanger.isNotEmpty()) {
                    // All archives share one transaction and one timestamp.
                    graph.enUneFois {
                        for (id in aRanger) {
                            graph.comptes.archiver(id, maintenant)
                        }
                    }
                    // Les caisses rangees sont marquees archivees avant le
                    // recalage des vues, pour qu'aucune ne soit reprise.
                    val comptesApres = b.comptes.map { if (it.id in aRanger) it.copy(archive = maintenant) else it }
                    for (activite in Activite.entries) {
                        // Only an activity whose stored account was just archived gets a new one;
                        // a null result leaves it as is.
                        if (graph.activite.lireCompte(activite) in aRanger) {
                            Recuperation.compteAAfficher(comptesApres, b.operations, activite, emptySet())
                                ?.let { graph.activite.ecrireCompte(activite, it) }
                        }
                    }
                    if (arcadesAuRepos in aRanger) {
                        // The replacement default is chosen for the current activity.
                        Recuperation.compteAAfficher(comptesApres, b.operations, _activite.value, emptySet())
                            ?.let { graph.reglages.majCompteParDefaut(it) }
                    }
                }
                // Marque meme si rien n'a ete range cette fois.
                graph.activite.marquerDoublonsRanges()
            }
        }
    }

    /**
     * Rend les caisses parking egarees : chaque compte signale par
     * [Separation.caissesParkingEgarees] est reecrit. Silencieux, jamais bloquant.
     */
    suspend fun rendreLesCaissesEgarees() {
        runCatching {
            val aRendre = Separation.caissesParkingEgarees(
                graph.comptes.tousMemeArchives(),
                graph.operations.observerToutes().first(),
                graph.parking.observerPassages().first(),
                maintenant(),
            )
            // Each account is written on its own, outside enUneFois, so an error mid-loop keeps
            // the earlier writes and skips the rest.
            for (compte in aRendre) {
                graph.comptes.modifier(compte)
            }
        }
    }

    private companion object {
        /** Un jour en millisecondes. */
        private const val JOUR_MS = 86_400_000L
    }
}
