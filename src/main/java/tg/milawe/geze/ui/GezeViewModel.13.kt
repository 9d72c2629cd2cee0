package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatComptesGoogle
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.ResultatLien
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.depots.ResultatSessionsWeb
import tg.milawe.geze.depots.fond

class GezeViewModel : ViewModel() {

    private val graph = Graphe(app)

    private val _compteLicence = MutableStateFlow(lireLicence(graph))
    private val _suivi = MutableStateFlow(lireSuivi(null, false, false, null, null, false, false))

    private val _sessionsWeb = MutableStateFlow(EtatSessionsWeb())
    private val sessionsWeb: StateFlow<EtatSessionsWeb> = _sessionsWeb.asStateFlow()

    private val _comptesGoogle = MutableStateFlow(EtatComptesGoogle())
    private val comptesGoogle: StateFlow<EtatComptesGoogle> = _comptesGoogle.asStateFlow()

    /** Remet le curseur à zéro pour que tout le suivi soit renvoyé au serveur. */
    fun toutRenvoyerSuivi() {
        // The cursor must be reset before sending, so the send starts from the beginning.
        graph.remontee.poserCurseur(0L)
        envoyerSuiviMaintenant()
    }

    /**
     * Débrancher ce téléphone du serveur
     *
     * Le refus est d'abord noté, puis le débranchement est demandé et envoyé
     * au serveur.
     */
    fun debrancherSuivi() {
        // The stop flag is recorded before the disconnect request, and the send comes last so the
        // request goes out at once.
        graph.remontee.poserArreteeParMoi(true)
        graph.remontee.demanderDebranchement()
        envoyerSuiviMaintenant()
    }

    /**
     * Arrêter la sauvegarde en ligne sur CE téléphone seulement
     *
     * Le serveur n'est pas prévenu : il continuera d'afficher cette boutique
     * comme silencieuse plutôt que comme arrêtée.
     */
    fun arreterSuiviQuandMeme() {
        graph.remontee.poserArreteeParMoi(true)
        // Nothing is sent to the server here. Local data is cleared right after the flag is set.
        graph.remontee.effacer()
        _suivi.value = lireSuivi(
            message = "Sauvegarde en ligne arrêtée sur ce téléphone. Le serveur " +
                "ne l'a pas su : il montrera cette boutique comme silencieuse, " +
                "pas comme arrêtée.",
            succes = true,
        )
    }

    /**
     * Restaurer depuis le serveur
     *
     * Le serveur renvoie sa dernière sauvegarde reçue, qui passe ensuite par le
     * même chemin de restauration que l'import d'un fichier.
     */
    fun restaurerDepuisServeur() {
        val appairage = graph.remontee.appairage()
        if (appairage == null) {
            _suivi.value = lireSuivi(message = "Cet appareil n'est pas appairé.")
            return
        }
        // The status is replaced before the network call, so an earlier message does not stay on
        // screen while waiting.
        _suivi.value = lireSuivi(null, false, true)
        viewModelScope.launch(fond) {
            when (val r = graph.clientDistant(appairage.adresse, appairage.jeton).restaurer()) {
                is ResultatRestauration.Recue -> restaurer(
                    texte = r.sauvegarde,
                    depuisUnFichier = false,
                    surFini = { message ->
                        // Un fichier refusé venant du réseau est présenté comme
                        // une réponse illisible du serveur.
                        val fichierIllisible =
                            message == "Ce fichier n'est pas une sauvegarde Gézé."
                        _suivi.value = lireSuivi(
                            message = if (fichierIllisible) {
                                "Le serveur a répondu un fichier illisible. Réessayez plus tard."
                            } else {
                                message
                            },
                            succes = !fichierIllisible,
                        )
                    },
                )
                is ResultatRestauration.Refuse -> _suivi.value =
                    lireSuivi(message = r.motif)
                is ResultatRestauration.Panne -> _suivi.value = lireSuivi(
                    message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    /**
     * Lier un navigateur à Gézé Web
     *
     * Le code lu (defi) est envoyé au serveur, qui ouvre la boutique sur
     * l'autre appareil.
     */
    fun lierNavigateur(defi: String, avecPersonnel: Boolean) {
        val appairage = graph.remontee.appairage()
        if (appairage == null) {
            _suivi.value = lireSuivi(
                message = "Cet appareil n'est pas appairé — il n'a pas encore de Gézé Web.",
            )
            return
        }
        // A blank code is rejected here, so the server is never called with an empty challenge.
        if (defi.isBlank()) {
            _suivi.value = lireSuivi(
                message = "Ce code n'a pas pu être lu. Réessayez.",
            )
            return
        }
        _suivi.value = lireSuivi(null, false, true)
        viewModelScope.launch(fond) {
            when (val r = graph.clientDistant(appairage.adresse, appairage.jeton)
                .lierNavigateur(defi, avecPersonnel)
            ) {
                is ResultatLien.Ouvert -> {
                    // Refreshes the session list so the newly linked browser appears. The refresh
                    // is skipped if a load is already running.
                    chargerSessionsWeb()
                    _suivi.value = lireSuivi(
                        message = "C'est ouvert. Gézé Web affiche maintenant « ${r.boutiqueId} » " +
                            "sur l'autre appareil.",
                        succes = true,
                    )
                }
                is ResultatLien.Refuse -> _suivi.value = lireSuivi(
                    message = motifLisible(r.code, r.motif),
                )
                is ResultatLien.Panne -> _suivi.value = lireSuivi(
                    message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    /** Un 404 veut dire que le serveur ne connaît pas encore cette fonction. */
    private fun motifLisible(code: Int, motif: String): String {
        // Only a 404 is rewritten. Any other refusal shows the server's own motif unchanged.
        if (code == 404) {
            return "Votre serveur n'a pas encore cette fonction — il doit être mis à jour."
        }
        return motif
    }

    fun getComptesGoogle(): StateFlow<EtatComptesGoogle> = comptesGoogle

    fun chargerComptesGoogle() {
        // This skips the call if a load is already running. It also does nothing, and leaves no
        // message, when the device is not paired.
        if (_comptesGoogle.value.enCours) return
        val appairage = graph.remontee.appairage() ?: return
        _comptesGoogle.update { it.copy(enCours = true, motif = null) }
        viewModelScope.launch(fond) {
            val distant = graph.clientDistant(appairage.adresse, appairage.jeton)
            // The client is fetched before the account call, and every outcome carries it,
            // including a failed one.
            val client = distant.clientGoogle()
            // Only Vus builds a fresh state. Refuse and Panne copy the current state, so
            // previously loaded comptes stay visible next to the error.
            _comptesGoogle.value = when (val r = distant.comptesGoogle()) {
                is ResultatComptesGoogle.Vus -> EtatComptesGoogle(
                    vus = true,
                    comptes = r.comptes,
                    clientGoogle = client,
                )
                is ResultatComptesGoogle.Refuse -> _comptesGoogle.value.copy(
                    enCours = false,
                    clientGoogle = client,
                    motif = motifLisible(r.code, r.motif),
                )
                is ResultatComptesGoogle.Panne -> _comptesGoogle.value.copy(
                    enCours = false,
                    clientGoogle = client,
                    motif = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    fun direIdentiteGoogle(motif: String?) {
        _comptesGoogle.update { it.copy(motif = motif) }
        // Si la licence attendait cette réponse, elle reçoit le même motif.
        if (_compteLicence.value.enCours) {
            _compteLicence.update { it.copy(motif = motif) }
        }
    }

    fun chargerSessionsWeb() {
        // Same guard as the Google accounts load. A call made while a close or another load is
        // running is dropped.
        if (_sessionsWeb.value.enCours) return
        val appairage = graph.remontee.appairage() ?: return
        _sessionsWeb.update { it.copy(enCours = true, motif = null) }
        viewModelScope.launch(fond) {
            _sessionsWeb.value = when (val r = graph.clientDistant(appairage.adresse, appairage.jeton).sessionsWeb()) {
                is ResultatSessionsWeb.Vues -> EtatSessionsWeb(vues = true, sessions = r.sessions)
                is ResultatSessionsWeb.Refuse -> _sessionsWeb.value.copy(
                    enCours = false,
                    motif = motifLisible(r.code, r.motif),
                )
                is ResultatSessionsWeb.Panne -> _sessionsWeb.value.copy(
                    enCours = false,
                    motif = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    fun getSessionsWeb(): StateFlow<EtatSessionsWeb> = sessionsWeb

    /** null coupe la boutique pour tout le monde */
    fun fermerSessionWeb(empreinte: String?) {
        val appairage = graph.remontee.appairage() ?: return
        // There is no enCours guard here, so two closes can run at once. Setting enCours blocks
        // chargerSessionsWeb until this close finishes.
        _sessionsWeb.update { it.copy(enCours = true, motif = null) }
        viewModelScope.launch(fond) {
            when (val r = graph.clientDistant(appairage.adresse, appairage.jeton).fermerSessionWeb(empreinte)) {
                is ResultatEnvoi.Recu -> {
                    _sessionsWeb.update {
                        it.copy(
                            enCours = false,
                            motif = when {
                                // aucune rangée touchée : l'appareil était déjà déconnecté
                                r.accuse.rangees == 0 ->
                                    "Cet appareil s'était déjà déconnecté."
                                empreinte == null ->
                                    "C'est fait. Plus aucun appareil ne regarde la boutique."
                                else ->
                                    "C'est fait. Cet appareil ne voit plus la boutique."
                            },
                        )
                    }
                    // Runs after the update above has cleared enCours. If the reload ran first, it
                    // would return at once because of the enCours flag set when the close began.
                    chargerSessionsWeb()
                }
                is ResultatEnvoi.Refuse ->
                    _sessionsWeb.update { it.copy(enCours = false, motif = motifLisible(r.code, r.motif)) }
                is ResultatEnvoi.Panne -> _sessionsWeb.update {
                    // This message states that a failed call closed nothing.
                    it.copy(enCours = false, motif = "Le serveur ne répond pas. Rien n'a été fermé.")
                }
            }
        }
    }
}
