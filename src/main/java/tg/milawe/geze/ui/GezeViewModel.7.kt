package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatCompte
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.EtatCompte
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.JetonGoogle
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.RevisionLicence

class GezeViewModel : ViewModel() {

    internal lateinit var graph: Graphe

    internal lateinit var _activite: MutableStateFlow<Activite>
    private lateinit var _licence: MutableStateFlow<EtatLicence>
    private lateinit var _compteLicence: MutableStateFlow<EtatCompteLicence>
    private lateinit var _nomGoogle: MutableStateFlow<String?>
    private lateinit var _monCompte: MutableStateFlow<EtatMonCompteEcran>
    /**
     * Le remplaçant demande un téléphone de plus au serveur, par l'appairage
     * actif ; rien à faire sans appairage.
     */
    fun demanderTelephoneDePlus() {
        val appairage = graph.remontee.appairage() ?: return
        // The pending flag and both messages are set before the request leaves. Every reply branch
        // below clears telephoneDemande again.
        _monCompte.value = _monCompte.value.copy(
            telephoneDemande = true,
            message = null,
            autreMessage = null,
        )
        viewModelScope.launch(fond) {
            when (val envoi = graph.clientDistant(appairage.adresse, appairage.jeton).demanderTelephone()) {
                is ResultatEnvoi.Recu -> {
                    _monCompte.value = _monCompte.value.copy(telephoneDemande = false)
                    // On acceptance the account is reloaded so the screen shows the server's new
                    // count, not a local guess.
                    chargerMonCompte()
                }
                is ResultatEnvoi.Refuse -> _monCompte.value = _monCompte.value.copy(
                    telephoneDemande = false,
                    message = envoi.motif,
                )
                is ResultatEnvoi.Panne -> _monCompte.value = _monCompte.value.copy(
                    telephoneDemande = false,
                    message = "Le serveur ne répond pas : la demande n'est pas partie. Réessayez avec du réseau.",
                )
            }
        }
    }

    /** L'espace du compte décide ; sans espace connu, tout ce qui n'est pas un poste est une caisse. */
    fun estUneCaisse(): Boolean = _monCompte.value.espace?.caisse ?: estUnPoste()

    /** La date montrée à l'écran. */
    fun maintenantPourLEcran(): Long = maintenantSur()

    /**
     * Ouvrir la page de compte : relire sans geste le compte Google déjà
     * connecté ici, et appliquer ce que le serveur en répond.
     */
    fun ouvrirCompteLicence() {
        // Guards against a second reload. enCours is set before the coroutine starts, so a
        // repeated tap finds it true and returns at once.
        if (_compteLicence.value.enCours) return
        _compteLicence.value = _compteLicence.value.copy(enCours = true, message = null)
        viewModelScope.launch(fond) {
            val nom = clientCompte().clientGoogle()
            _compteLicence.value = _compteLicence.value.copy(nomGoogle = nom, enCours = false)
            // Connexion automatique : seulement pour un compte DÉJÀ connecté ici.
            val adresse = graph.compte.adresseConnectee() ?: return@launch
            if (nom == null) return@launch
            // enCours was already cleared above. On this path the screen keeps the last known name
            // and only the email is filled in.
            val jeton = graph.jetonGoogleSilencieux(nom) ?: run {
                // Pas de jeton silencieux : on garde au moins l'adresse connue.
                _compteLicence.value = _compteLicence.value.copy(
                    compte = _compteLicence.value.compte.copy(email = adresse),
                )
                return@launch
            }
            // demanderSiPris is false here, so a silent reopen never asks to take the account over
            // from another device.
            when (val reponse = clientCompteBranche().compte(
                graph.licence.numeroAppareil(), jeton, demanderSiPris = false, activite = _activite.value,
            )) {
                is ResultatCompte.Connecte -> appliquerCompte(reponse, jeton)
                // Silencieusement.
                is ResultatCompte.Refuse, is ResultatCompte.Panne -> {}
            }
        }
    }

    /** La connexion Google commence : l'écran passe en attente, sans message. */
    fun debuterConnexionGoogle() {
        _compteLicence.value = _compteLicence.value.copy(enCours = true, message = null, autreMessage = null)
    }

    /**
     * Cancelling only lifts the waiting state. Any message already shown is kept.
     */
    fun annulerConnexionGoogle() {
        _compteLicence.value = _compteLicence.value.copy(enCours = false)
    }

    /** Donner un jeton Google silencieux à [avec] ; sans compte connecté ou sans jeton, [sinon]. */
    fun avecLeJetonGoogle(clientId: String, sinon: () -> Unit, avec: (String) -> Unit) {
        debuterConnexionGoogle()
        // With no connected account, sinon runs at once on the caller's thread. Otherwise avec or
        // sinon runs later in viewModelScope, on the main dispatcher by default.
        if (graph.compte.adresseConnectee() == null) {
            sinon()
            return
        }
        viewModelScope.launch {
            val jeton = graph.jetonGoogleSilencieux(clientId)
            if (jeton != null) avec(jeton) else sinon()
        }
    }

    fun connecterCompte(idToken: String, deplacer: Boolean = false) {
        _compteLicence.value = _compteLicence.value.copy(enCours = true, message = null, autreMessage = null)
        // The display name is shown before the server replies, and only when the token yields one.
        JetonGoogle.nomAffiche(idToken)?.let { _nomGoogle.value = it }
        viewModelScope.launch(fond) {
            when (val reponse = clientCompteBranche().compte(
                graph.licence.numeroAppareil(), idToken, demanderSiPris = deplacer, activite = _activite.value,
            )) {
                is ResultatCompte.Connecte -> appliquerCompte(reponse, idToken)
                is ResultatCompte.Refuse -> _compteLicence.value = _compteLicence.value.copy(
                    enCours = false, message = motifLisible(reponse.code, reponse.motif),
                )
                is ResultatCompte.Panne -> _compteLicence.value = _compteLicence.value.copy(
                    enCours = false, message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    private fun appliquerCompte(connecte: ResultatCompte.Connecte, jetonGoogle: String?) {
        graph.compte.poserAdresse(connecte.email)
        // La veille de licence ne tourne que pour une demande en attente, sans licence.
        graph.planVeilleLicence.appliquer(
            connecte.licence == null && connecte.demande?.enAttente == true,
        )
        // For an account connected elsewhere, the local license is removed before the revision
        // check runs.
        if (connecte.ailleurs) {
            graph.licence.retirer()
            _licence.value = graph.licence.lire()
            recadrerActivite()
        }
        // The revision is read before rendre or retenirRevision can change it. The later retention
        // is then computed against the revision seen before this reply.
        val vue = graph.licence.revisionVue()
        if (RevisionLicence.doitRendre(vue, connecte.revision)) {
            graph.licence.rendre(connecte.rendre)
            _licence.value = graph.licence.lire()
            recadrerActivite()
        }
        // Une réponse sans licence n'EFFACE pas la licence déjà posée.
        var invalide: String? = null
        connecte.licence?.let { brute ->
            val code = activerLicence(brute)
            if (code is LectureCode.Mauvais)
                invalide = "Votre licence n'a pas pu être posée sur ce téléphone. Prévenez Gézé."
        }
        // The license counts as posed only when the reply carried one and activerLicence did not
        // return Mauvais.
        graph.licence.retenirRevision(
            RevisionLicence.aRetenir(vue, connecte.revision, connecte.licence != null && invalide == null),
        )
        val boutique = graph.remontee.appairage()?.boutiqueId
        // A failed activation message takes priority over the unsigned-license message.
        _compteLicence.value = _compteLicence.value.copy(
            compte = EtatCompte(
                email = connecte.email,
                demande = connecte.demande,
                signatureFermee = connecte.signatureFermee,
                ailleurs = connecte.ailleurs,
                // La boutique de ce téléphone ne se propose pas à la reprise.
                recuperables = connecte.recuperables.filterNot {
                    // With no pairing, boutique is null, so no entry with a non-null id is
                    // filtered out.
                    it.id == boutique
                },
                cloud = connecte.cloud,
            ),
            enCours = false,
            message = invalide ?: if (connecte.signatureFermee)
                "Votre licence existe, mais Gézé n'a pas pu la signer. Prévenez Gézé, ce n'est pas votre téléphone."
            else null,
        )
        // Sur un poste, ou pour un compte connecté ailleurs, aucun rappel Cloud
        // n'est planifié ici.
        graph.rappelCloud.planifier(
            situation = if (estUnPoste() || connecte.ailleurs) null else connecte.cloud,
            nomBoutique = nomDeLEspace(),
        )
        // Connecting through the account needs the Google token, so it is skipped when none was
        // passed.
        if (connecte.brancher && jetonGoogle != null) brancherParLeCompte(jetonGoogle, false)
        // Tracking is refreshed after every accepted reply, whatever its content.
        rafraichirSuivi()
    }
}
