package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatAppairage
import tg.milawe.geze.depots.ResultatNouvelles
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.CleLicence
import tg.milawe.geze.domain.CodeAppairage
import tg.milawe.geze.domain.LectureAppairage
import tg.milawe.geze.domain.ReponseDemande

// This file shows one part of the GezeViewModel class: the methods that start the
// pairing and follow-up flows, and the helper they call. Members declared in other
// parts that this part uses are listed below:
//   val activite: StateFlow<Activite>
//   val numeroAppareil: String
//   fun ouvrirCompteLicence()
//   fun lireSuivi(phrase, reussi, appairageEnCours, phraseDemande, demande, nouvellesEnCours, …): EtatSuivi
//     (every parameter has a default)
//   private fun libelleRefusAppairage(refus: LectureCode.Refus): String
class GezeViewModel(private val graph: Graphe) : ViewModel() {

    private val _suivi = MutableStateFlow(lireSuivi())

    /**
     * Demande au serveur où en est la demande partie de ce téléphone. Si elle est
     * approuvée, le téléphone se branche comme avec un code donné.
     */
    fun venirAuxNouvelles() {
        // With no request on record, the server is never called.
        val actuelle = graph.remontee.demandeEnCours() ?: run {
            _suivi.value = lireSuivi(
                phrase = "Aucune demande n'est partie depuis ce téléphone.",
            )
            return
        }
        _suivi.value = lireSuivi(nouvellesEnCours = true)
        viewModelScope.launch(fond) {
            // Uses the address saved with the request, not anything typed on screen.
            val client = graph.clientDistant(actuelle.adresse, null)
            val su = when (val nouvelles = client.nouvellesDemande(numeroAppareil, actuelle.secret)) {
                is ResultatNouvelles.Panne -> {
                    _suivi.value = lireSuivi(
                        phrase = "Le serveur ne répond pas. Réessayez quand vous aurez du réseau.",
                    )
                    return@launch
                }
                is ResultatNouvelles.Su -> nouvelles
            }
            val appairage = su.appairage
            if (appairage == null) {
                // Only a pending request is kept so it can be asked about again. Any other answer
                // without a pairing ends it, and the next call reports that no request has left
                // this phone.
                if (su.etat != ReponseDemande.EN_ATTENTE) graph.remontee.oublierDemande()
                _suivi.value = lireSuivi(phraseDemande = su.phrase, demande = su.etat)
                return@launch
            }
            // Approuvée : même branchement qu'avec un code donné.
            graph.remontee.poserAppairage(
                AppairageActif(
                    adresse = actuelle.adresse,
                    jeton = appairage.jeton,
                    boutiqueId = appairage.boutiqueId,
                    activite = Activite.entries.firstOrNull { it.name == appairage.activite }
                        ?: Activite.BOUTIQUE,
                ),
            )
            // A prefix that is blank after trimming is not stored, and any prefix already saved
            // stays as it is.
            appairage.prefixePoste.trim().ifEmpty { null }?.let {
                graph.remontee.poserPrefixePoste(it)
            }
            // The request is dropped only after the pairing is stored. A failure before this point
            // leaves it pending for another try.
            graph.remontee.oublierDemande()
            graph.planRemontee.armer()
            graph.remonteur.remonter()
            // D'abord branché au serveur, puis Google.
            relierGoogleApresBranchement()
            _suivi.value = lireSuivi(
                phrase = MotsEnLigne.pour(Activite.entries.firstOrNull { it.name == appairage.activite } ?: Activite.BOUTIQUE).reussite,
                reussi = true,
            )
        }
    }

    /**
     * Relie Google juste après le branchement, quand un compte est déjà connecté.
     */
    private fun relierGoogleApresBranchement() {
        // Linking is skipped when no account address is connected.
        if (graph.compte.adresseConnectee() != null) ouvrirCompteLicence()
    }

    /**
     * Envoie aussi au serveur le carnet que ce téléphone garde pour lui seul, ou demande
     * que celui qui y est soit retiré.
     */
    fun definirPersonnelAussi(actif: Boolean) {
        graph.remontee.poserPersonnelAussi(actif)
        if (actif) {
            // Curseur à zéro : le carnet repart en entier.
            graph.remontee.poserCurseur(0L)
        } else {
            // This only records the removal request. The upload below is what sends it.
            graph.remontee.demanderEffacementPersonnel()
        }
        _suivi.value = lireSuivi()
        viewModelScope.launch(fond) {
            graph.remonteur.remonter()
            // Read after the upload attempt. True means the removal request is still waiting to
            // reach the server, so the result is not marked as a success.
            val reste = graph.remontee.effacementPersonnelDemande()
            _suivi.value = lireSuivi(
                phrase = when {
                    actif -> "C'est fait. Votre carnet personnel part aussi au serveur — il reste invisible sur le tableau de bord."
                    reste -> "Le serveur n'a pas encore reçu la demande. Votre carnet personnel y sera retiré dès qu'il y aura du réseau."
                    else -> "Votre carnet personnel a été retiré du serveur."
                },
                reussi = actif || !reste,
            )
        }
    }

    /** Remet à zéro les phrases des panneaux, sauf si un appel est en cours. */
    fun rafraichirSuivi() {
        // Keeps a running call's state from being overwritten.
        if (_suivi.value.enCours) return
        _suivi.value = lireSuivi()
    }

    /**
     * Branche ce téléphone à un serveur avec un code. Rien n'est posé
     * avant que le serveur ait dit oui.
     */
    fun appairerSuivi(adresse: String, code: String) {
        val saisie = adresse.trim().removeSuffix("/")
        if (saisie.isBlank()) {
            _suivi.value = lireSuivi(phrase = "Il manque l'adresse du serveur.")
            return
        }
        // Ce qu'on peut voir avant le réseau, on le montre avant.
        when (val ouvert = CodeAppairage.lire(code, numeroAppareil, CleLicence.octets())) {
            is LectureAppairage.Mauvais -> {
                // The code is checked here against this phone's number and the licence key. A code
                // refused here never reaches the server.
                _suivi.value = lireSuivi(phrase = libelleRefusAppairage(ouvert.refus))
                return
            }
            is LectureAppairage.Bon -> Unit
        }
        _suivi.value = lireSuivi(appairageEnCours = true)
        viewModelScope.launch(fond) {
            val client = graph.clientDistant(saisie, null)
            when (val reponse = client.appairer(code)) {
                is ResultatAppairage.Refuse ->
                    _suivi.value = lireSuivi(phrase = reponse.motif)
                is ResultatAppairage.Panne ->
                    _suivi.value = lireSuivi(
                        phrase = "Le serveur ne répond pas. Vérifiez l'adresse, et que vous avez du réseau.",
                    )
                is ResultatAppairage.Apparie -> {
                    // Only reached on Apparie. Refuse and Panne leave the stored pairing
                    // untouched. An activity name with no exact match in Activite falls back to
                    // BOUTIQUE.
                    graph.remontee.poserAppairage(
                        AppairageActif(
                            adresse = saisie,
                            jeton = reponse.jeton,
                            boutiqueId = reponse.boutiqueId,
                            activite = Activite.entries.firstOrNull { it.name == reponse.activite }
                                ?: Activite.BOUTIQUE,
                        ),
                    )
                    // Le préfixe de poste donné par le serveur, s'il y en a un.
                    reponse.prefixePoste.trim().ifEmpty { null }?.let {
                        graph.remontee.poserPrefixePoste(it)
                    }
                    graph.planRemontee.armer()
                    graph.remonteur.remonter()
                    relierGoogleApresBranchement()
                    _suivi.value = lireSuivi(
                        phrase = MotsEnLigne.pour(Activite.entries.firstOrNull { it.name == reponse.activite } ?: Activite.BOUTIQUE).reussite,
                        reussi = true,
                    )
                }
            }
        }
    }

    private companion object
}
