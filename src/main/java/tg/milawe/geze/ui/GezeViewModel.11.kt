package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatAppairage
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Appareils
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.InvitationPoste
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.Vente

class GezeViewModel(private val graph: Graphe) : ViewModel() {

    private var sondeInvitation: Job? = null

    /**
     * Eagerly keeps these values filled from the store with no UI subscriber, because
     * rejoindreBoutique reads .value directly to judge the phone's previous contents.
     */
    private val operations: StateFlow<List<Operation>> =
        graph.operations.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val comptes: StateFlow<List<Compte>> =
        graph.comptes.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** L'en-cours du patron : ce qui reste dû. */
    private val dettes: StateFlow<List<Dette>> =
        graph.dettes.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    internal val _activite = MutableStateFlow(graph.activite.lire())
    val activite: StateFlow<Activite> = _activite

    private val ventes: StateFlow<List<Vente>> =
        graph.ventes.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val operateurs: StateFlow<List<Operateur>> =
        graph.operateurs.observerTous().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Qui fait tourner la caisse en ce moment. Vide = pas encore choisi. */
    private val _titulaire = MutableStateFlow(graph.poste.lireTitulaire().orEmpty())

    private val _suivi = MutableStateFlow(EtatSuivi())
    private val _invitation = MutableStateFlow(EtatInvitation())
    val invitation: StateFlow<EtatInvitation> = _invitation

    /** Fait entrer ce téléphone dans la boutique du serveur [adresse] avec le code [defi]. */
    fun rejoindreBoutique(adresse: String, defi: String) {
        val propre = adresse.trim().removeSuffix("/")
        if (propre.isBlank()) {
            _suivi.value = lireSuivi("Ce code ne dit pas quel serveur appeler.")
            return
        }
        if (defi.isBlank()) {
            _suivi.value = lireSuivi("Ce code est vide. Refaites-en un.")
            return
        }
        _suivi.value = lireSuivi(enCours = true)
        viewModelScope.launch(fond) {
            // No token exists before pairing, so the first client is built without one.
            val distant = graph.clientDistant(propre, null)
            val apparie = when (val appairage = distant.rejoindre(defi, numeroAppareil, _activite.value)) {
                is ResultatAppairage.Apparie -> appairage
                is ResultatAppairage.Refuse -> {
                    // 409 : le serveur signale un conflit avec un appairage existant.
                    _suivi.value = lireSuivi(appairage.motif, appairageDejaPris = appairage.code == 409)
                    return@launch
                }
                is ResultatAppairage.Panne -> {
                    _suivi.value = lireSuivi("Le serveur ne répond pas. Vérifiez que vous avez du réseau.")
                    return@launch
                }
            }

            // Le rôle de ce téléphone dépend de ce qu'il contenait déjà avant de rejoindre.
            val carnetPersonnel = Separation.aUnCarnetPersonnel(
                comptes.value,
                operations.value,
                dettes.value,
                ventes.value,
                objectifs.value
            )
            // The role comes from the old role and existing data, both read before anything below
            // writes to the store.
            val role = Appareils.roleEnRejoignant(graph.activite.lireRole(), carnetPersonnel)
            graph.activite.ecrireRole(role)
            graph.activite.noterEntreeParQr(
                Appareils.noterEntree(graph.activite.entreeParQr(), maintenantSur(), apparie.prefixePoste)
            )

            InvitationPoste.identifiantPropre(apparie.pour)?.let { titulaire ->
                graph.poste.ecrireTitulaire(titulaire)
                _titulaire.value = titulaire
                // Reads the store through first() instead of the operateurs state, which may still
                // hold its initial empty list.
                val operateur = graph.operateurs.observerTous().first().firstOrNull { it.id == titulaire }
                if (operateur != null && CodesOperateur.peutSIdentifier(operateur)) {
                    graph.operateurs.modifier(Equipe.sansSonCode(operateur))
                }
                withContext(Dispatchers.Main) {
                    // Re-reads what was actually saved and publishes it on the main thread.
                    _titulaire.value = graph.poste.lireTitulaire().orEmpty()
                }
            }

            // Un poste dans une activité privée prend l'activité annoncée par la boutique.
            if (role == RoleAppareil.POSTE && _activite.value.privee) {
                // An activity name that matches no entry falls back to BOUTIQUE, and so does a
                // null one.
                val activiteBoutique = Activite.entries.firstOrNull { it.name == apparie.activite } ?: Activite.BOUTIQUE
                withContext(Dispatchers.Main) {
                    _activite.value = activiteBoutique
                }
            }

            graph.remontee.poserAppairage(
                AppairageActif(
                    propre,
                    apparie.jeton,
                    apparie.boutiqueId,
                    Activite.entries.firstOrNull { it.name == apparie.activite } ?: Activite.BOUTIQUE
                )
            )
            // A blank prefix is not stored, so any earlier prefix stays in place.
            apparie.prefixePoste.trim().takeIf { it.isNotEmpty() }?.let { graph.remontee.poserPrefixePoste(it) }
            // The pairing must be stored before upload is armed and run, or the upload would have
            // no server or token.
            graph.planRemontee.armer()
            graph.remonteur.remonter()

            // This second client carries the token returned by the pairing.
            val restauration = graph.clientDistant(propre, apparie.jeton).restaurer()
            if (restauration is ResultatRestauration.Recue) {
                val fait = "C'est fait. Ce téléphone fait maintenant partie de la boutique."
                restaurer(restauration.sauvegarde, false) { retour ->
                    _suivi.value = lireSuivi(
                        if (retour == "Ce fichier n'est pas une sauvegarde Gézé.")
                            fait + "\nMais le serveur a répondu un fichier illisible : reprenez avec « Restaurer mes données »."
                        else fait + "\n" + retour,
                        true
                    )
                }
            } else {
                // Pairing still counts as done when the restore fails. Only the catalogue is
                // missing.
                _suivi.value = lireSuivi(
                    "C'est fait. Ce téléphone fait maintenant partie de la boutique.\nLe catalogue n'a pas pu descendre — reprenez avec « Restaurer mes données ».",
                    true
                )
            }
        }
    }

    fun messagePourLePatron(): String {
        val message = _suivi.value.message
        // Without a stored message, a generic refusal is shown. The device number is always added
        // so the owner can identify the phone.
        return "Je n'ai pas pu entrer dans la boutique sur Gézé : " +
            (message ?: "le serveur a refusé ce téléphone.") +
            "\nMon numéro d'appareil : " + numeroAppareil + "."
    }

    fun ouvrirUnePlace(pour: String? = null) {
        val appairage = graph.remontee.appairage()
        // Without a pairing, no probe is started and the previous one is left running.
        if (appairage == null) {
            _invitation.value = EtatInvitation(message = "Ce téléphone n'est pas encore branché au serveur.")
            return
        }
        // Une seule attente à la fois : on arrête l'ancienne sonde avant d'en ouvrir une nouvelle.
        sondeInvitation?.cancel()
        // The state is set to in progress before launching, so the screen shows the wait straight
        // away.
        _invitation.value = EtatInvitation(enCours = true, pour = pour)
        viewModelScope.launch(fond) {
            inviter(appairage, pour)
        }
    }
}
