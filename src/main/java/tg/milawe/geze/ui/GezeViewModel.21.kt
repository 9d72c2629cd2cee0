package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Descente
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.Restauration
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Recuperation
import tg.milawe.geze.domain.Remontee
import tg.milawe.geze.domain.maintenant

class GezeViewModel(private val graph: Graphe) : ViewModel() {
    private val _activite = MutableStateFlow(Activite.entries.first())
    private val _compteAffiche = MutableStateFlow("")
    private val _nomProfil = MutableStateFlow(graph.profil.lireNom())
    private val _sousTitreTicket = MutableStateFlow(graph.boutique.lireSousTitre())
    /**
     * Restaure une sauvegarde Gézé.
     *
     * Profil et boutique ne sont rangés qu'à défaut : seulement là où rien
     * n'est encore écrit.
     */
    fun restaurer(texte: String, depuisUnFichier: Boolean, surFini: (String) -> Unit) {
        val sauvegarde = graph.sauvegardeJson.lire(texte)
        // On an unreadable backup, surFini is called at once and no coroutine is started.
        if (sauvegarde == null) {
            surFini("Ce fichier n'est pas une sauvegarde Gézé.")
            return
        }
        viewModelScope.launch {
            val brut = graph.lireCarnetBrut()
            val maintenant = maintenant()
            val plan = Restauration.planifier(brut, sauvegarde, maintenant)

            // Rejouer d'abord, tout d'un tenant.
            graph.enUneFois { appliquerPlan(plan) }
            // Reminders are rescheduled only after the whole plan has been applied, from the debts
            // it produced.
            Recuperation.dettesARappeler(plan.dettes.resultat).forEach {
                graph.rappels.replanifier(it)
            }

            // Devise : seulement quand le carnet est vierge.
            val carnetVierge = brut.operations.isEmpty() && brut.ventes.isEmpty()
            if (carnetVierge) graph.reglages.majDevise(sauvegarde.devise)

            val idsApportes = sauvegarde.comptes.map { it.id }.toSet()
            if (carnetVierge) {
                // Carnet vierge : chaque activité reprend le compte qui lui revient.
                Activite.entries.forEach { activite ->
                    Recuperation.compteAAfficher(plan.comptesApres, plan.operations, activite, idsApportes)?.let {
                        graph.activite.ecrireCompte(activite, it)
                    }
                }
            }
            // This takes a single snapshot of the current settings. Null means no settings exist
            // yet, which picks the branch that creates them.
            val reglagesActuels = graph.reglages.observer().first()
            val compte = Recuperation.compteApresRestauration(
                carnetVierge,
                reglagesActuels?.compteParDefautId,
                graph.activite.lireCompte(_activite.value),
                plan.comptesApres,
                plan.operations,
                _activite.value,
                idsApportes,
            )
            when {
                // Pas de compte : sans réglages, on prend le compte standard.
                compte == null -> if (reglagesActuels == null) {
                    graph.comptes.compteStandard()?.let { graph.reglages.initialiser(sauvegarde.devise, it.id) }
                }
                // Sans réglages : on les initialise avec ce compte.
                reglagesActuels == null -> graph.reglages.initialiser(sauvegarde.devise, compte)
                // Sinon, seul le compte par défaut change.
                else -> graph.reglages.majCompteParDefaut(compte)
            }
            // Le compte de l'activité en cours suit aussi.
            if (compte != null) {
                graph.activite.ecrireCompte(_activite.value, compte)
                _compteAffiche.value = compte
            }

            // Existing names are never overwritten. A saved value is copied only into a blank
            // field, and a blank saved value is ignored.
            if (sauvegarde.nomProfil.isNotBlank() && graph.profil.lireNom().isBlank()) {
                graph.profil.ecrireNom(sauvegarde.nomProfil)
                _nomProfil.value = sauvegarde.nomProfil
            }
            if (sauvegarde.nomBoutique.isNotBlank() && graph.boutique.lireNom().isBlank()) {
                graph.boutique.ecrireNom(sauvegarde.nomBoutique)
            }
            if (sauvegarde.sousTitreTicket.isNotBlank() && graph.boutique.lireSousTitre().isBlank()) {
                graph.boutique.ecrireSousTitre(sauvegarde.sousTitreTicket)
                _sousTitreTicket.value = sauvegarde.sousTitreTicket
            }
            if (sauvegarde.piedTicket.isNotBlank() && graph.boutique.lirePied().isBlank()) {
                graph.boutique.ecrirePied(sauvegarde.piedTicket)
            }
            // Depuis un fichier : le curseur de remontée est recalé selon les
            // fusions et la présence d'un appairage.
            if (depuisUnFichier) {
                val curseurAvant = graph.remontee.curseur()
                val curseurApres = Remontee.curseurApresRestauration(
                    curseurAvant,
                    graph.remontee.appairage() != null,
                    plan.fusions,
                )
                // The cursor is written, and the upload restarted in the background, only when the
                // computed cursor differs from the current one.
                if (curseurApres != curseurAvant) {
                    graph.remontee.poserCurseur(curseurApres)
                    viewModelScope.launch(fond) {
                        restaurerRemontee()
                    }
                }
            } else {
                // Sinon, le curseur de descente est celui que la sauvegarde porte.
                Descente.curseurDeLaRestauration(texte)?.let {
                    graph.remontee.poserCurseurDescente(it)
                }
            }
            // surFini is called last, after every write above has finished, with the plan's
            // message.
            surFini(plan.message)
        }
    }

}
