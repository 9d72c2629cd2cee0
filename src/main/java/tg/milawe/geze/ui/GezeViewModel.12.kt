package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.ClientDistant
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.ResultatInvitation
import tg.milawe.geze.depots.TourRemontee
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.QrGeze
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel : ViewModel() {

    /** Le secret de l'invitation en cours. */
    private var secretInvitation: String? = null

    /** Le sondage de l'invitation en cours ; en ouvrir une autre l'annule. */
    private var sondeInvitation: Job? = null

    private val graph: Graphe

    private val operateurs: StateFlow<List<Operateur>>

    private val equipe: StateFlow<List<Operateur>>

    private val _suivi: MutableStateFlow<EtatSuivi>

    private val _invitation = MutableStateFlow(EtatInvitation())

    private val _effacement = MutableStateFlow(EtatEffacement())

    val effacement: StateFlow<EtatEffacement> = _effacement.asStateFlow()

    /**
     * Ouvre une place pour une nouvelle personne dans l'équipe et lance son
     * invitation. Rend le message à montrer quand ce n'est pas possible, ou null
     * quand l'invitation est partie.
     */
    fun ouvrirUnePlacePourQuelquUnDeNouveau(prenom: String, droits: Set<Droit>): String? {
        // Trimmed so a blank name counts as empty and the duplicate check sees the bare name.
        val nom = prenom.trim()
        val equipe = this.equipe.value
        return when {
            nom.isEmpty() -> "Écrivez son prénom."
            !Equipe.peutAjouter(equipe) -> "Vous êtes déjà 3 : retirez quelqu'un de l'équipe pour libérer une place."
            Equipe.nomDejaPris(nom, equipe) -> "« $nom » est déjà dans l'équipe : choisissez son visage plus haut."
            else -> {
                // Read before anything is created, so no operator is added when the phone is not
                // paired.
                val appairage = graph.remontee.appairage()
                if (appairage == null) {
                    "Ce téléphone n'est pas encore branché au serveur."
                } else {
                    val maintenant = maintenant()
                    val neuve = Operateur(
                        id = nouvelId(),
                        nom = nom,
                        motDePasseSel = "",
                        motDePasseHash = "",
                        rang = 0,
                        droits = droits,
                        cree = maintenant,
                        modifie = maintenant,
                    )
                    // Stops the previous polling first, so a reply still in flight for the old
                    // invitation cannot overwrite the state of the new one.
                    sondeInvitation?.cancel()
                    _invitation.value = EtatInvitation(enCours = true, pour = neuve.id)
                    viewModelScope.launch(fond) {
                        // The operator is stored before inviter runs, so the upload at the start
                        // of inviter comes after it.
                        graph.operateurs.ajouter(neuve)
                        inviter(appairage, neuve.id)
                    }
                    // Null means only that the invitation was started; its outcome arrives through
                    // the invitation state.
                    null
                }
            }
        }
    }

    private suspend fun inviter(appairage: AppairageActif, pour: String?) {
        // Remonte d'abord ce qui attend ; un échec n'empêche pas l'invitation.
        if (pour != null) {
            // Done only when the invitation targets someone. Any failure is swallowed so the
            // invitation still goes out.
            runCatching { graph.remonteur.remonter() }
        }
        val client = graph.clientDistant(appairage.adresse, appairage.jeton)
        when (val reponse = client.inviterPoste(pour)) {
            is ResultatInvitation.Ouverte -> {
                secretInvitation = reponse.secret
                _invitation.value = EtatInvitation(
                    texteQr = QrGeze.ecrireInvitation(appairage.adresse, reponse.defi),
                    boutiqueId = reponse.boutiqueId,
                    secondesRestantes = (reponse.vieMs / 1_000).toInt(),
                    pour = pour,
                )
                sonder(client, reponse.defi, reponse.secret)
            }
            is ResultatInvitation.Refuse ->
                _invitation.value = EtatInvitation(motif = reponse.motif, pour = pour)
            is ResultatInvitation.Panne ->
                _invitation.value = EtatInvitation(
                    motif = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                    pour = pour,
                )
        }
    }

    /**
     * Interroge le serveur chaque seconde jusqu'à ce que l'invitation se décide ou
     * que le sondage soit annulé.
     */
    private fun sonder(client: ClientDistant, defi: String, secret: String) {
        sondeInvitation = viewModelScope.launch(fond) {
            while (isActive) {
                delay(1_000)
                val encore = _invitation.value
                // Plus de QR, ou quelqu'un est déjà entré : rien à sonder.
                if (encore.texteQr == null || encore.entre != null) break
                _invitation.value = encore.copy(
                    secondesRestantes = (encore.secondesRestantes - 1).coerceAtLeast(0),
                )
                val reponse = client.sonderInvitation(defi, secret)
                // The request can outlast a cancel from fermerLaPlace or a new invitation. Without
                // this check, a stale answer would overwrite the state those calls just reset.
                if (!isActive) break
                val etat = apresLaSonde(_invitation.value, reponse)
                _invitation.value = etat.etat
                if (!etat.continuer) {
                    // A decided invitation drops its secret. Polling stops and the state keeps the
                    // last answer.
                    secretInvitation = null
                    break
                }
            }
        }
    }

    /** Ferme l'invitation en cours et arrête son sondage. */
    fun fermerLaPlace() {
        sondeInvitation?.cancel()
        sondeInvitation = null
        secretInvitation = null
        // Resets to a blank state, which has no QR, so a polling loop that is still running stops
        // on its next turn.
        _invitation.value = EtatInvitation()
    }

    /**
     * Efface tout : d'abord sur le serveur quand le téléphone y est branché, puis
     * ici. Si le serveur refuse ou ne répond pas, rien n'est effacé.
     */
    fun effacerToutesLesDonnees() {
        // Both the guard and the flag are set on the caller's thread before launching, so a second
        // tap during an erase does nothing.
        if (_effacement.value.enCours) return
        _effacement.value = EtatEffacement(enCours = true)
        viewModelScope.launch(fond) {
            val appairage = graph.remontee.appairage()
            val gardee = if (appairage != null) {
                when (val rep = graph.clientDistant(appairage.adresse, appairage.jeton).effacerEnLigne()) {
                    is ResultatEnvoi.Recu -> rep.accuse.boutiqueGardee
                    is ResultatEnvoi.Refuse -> {
                        _effacement.value = EtatEffacement(message = rep.motif)
                        return@launch
                    }
                    is ResultatEnvoi.Panne -> {
                        _effacement.value = EtatEffacement(
                            message = "Le serveur n'a pas répondu. Rien n'a été effacé — réessayez avec du réseau.",
                        )
                        return@launch
                    }
                    else -> {
                        _effacement.value = EtatEffacement(message = "Rien n'a été effacé.")
                        return@launch
                    }
                }
            } else {
                // With no pairing there is no server side to keep, so the not-paired message is
                // chosen below.
                false
            }
            // Reached only when the server accepted the erase or the phone is not paired, so the
            // local wipe never runs after a server refusal or outage.
            val nombre = graph.effacerTout()
            _effacement.value = EtatEffacement(
                fait = true,
                nombre = nombre,
                message = when {
                    // Checked before pairing, because a kept shop implies pairing too and needs
                    // its own message.
                    gardee ->
                        "Ce téléphone est vidé et ne fait plus partie de la boutique. " +
                            "Ce que vous y avez vendu reste à la boutique. Votre licence est conservée."
                    appairage != null ->
                        "Tout est effacé, ici et sur le serveur. Votre licence est conservée."
                    else ->
                        "Tout est effacé sur cet appareil. Votre licence est conservée."
                },
            )
        }
    }

    fun oublierEffacement() {
        _effacement.value = EtatEffacement()
    }

    /** Lance tout de suite une remontée vers le serveur et en montre le résultat. */
    fun envoyerSuiviMaintenant() {
        // Montre tout de suite que l'envoi est en cours.
        _suivi.value = lireSuivi(netEnCours = true)
        viewModelScope.launch(fond) {
            val tour = graph.remonteur.remonter()
            // Remet le plan de remontée à jour selon que le téléphone est branché ou non.
            graph.planRemontee.appliquer(graph.remontee.appairage() != null)
            val message = when (tour) {
                TourRemontee.ENVOYE -> "Sauvegardé."
                TourRemontee.RIEN_A_ENVOYER -> "Tout est déjà sauvegardé."
                TourRemontee.PANNE -> "Pas de réseau, ou le serveur ne répond pas. Ça partira tout seul dès que possible."
                TourRemontee.DEBRANCHE -> "Sauvegarde en ligne arrêtée — le serveur sait que c'est voulu."
                TourRemontee.DEBRANCHEMENT_EN_ATTENTE -> "Le serveur n'a pas encore reçu l'annonce. Elle partira dès qu'il y aura du réseau."
                TourRemontee.ARRETEE -> "La sauvegarde en ligne est arrêtée : ce que vous notez reste sur ce téléphone, et partira tout seul dès qu'elle repart."
                // These outcomes show no message.
                TourRemontee.REFUSE, TourRemontee.PAS_APPAIRE -> null
            }
            _suivi.value = lireSuivi(
                message,
                effacer = tour == TourRemontee.ENVOYE || tour == TourRemontee.RIEN_A_ENVOYER ||
                    tour == TourRemontee.DEBRANCHE,
            )
        }
    }

    private companion object

}
