package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatAppairage
import tg.milawe.geze.depots.ResultatCompte
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.CarnetEnLigne
import tg.milawe.geze.domain.Forfait
import tg.milawe.geze.domain.JetonGoogle

class GezeViewModel(private val graph: Graphe) : ViewModel() {

    private val _activite = MutableStateFlow(Activite.BOUTIQUE)
    val activite: StateFlow<Activite> = _activite

    private val _compteLicence = MutableStateFlow(EtatCompteLicence())

    private val _nomGoogle = MutableStateFlow<String?>(null)

    private val _suivi = MutableStateFlow(lireSuivi())

    private val _nomProfil = MutableStateFlow(graph.profil.lireNom())

    /**
     * Branche l'appareil à l'espace du compte. Rien ne se fait s'il est déjà apparié, s'il est un poste,
     * ou si, hors d'un geste de l'utilisateur, la remontée a été arrêtée à la main.
     * Les messages ne s'affichent que pour un geste.
     */
    private fun brancherParLeCompte(jetonGoogle: String?, geste: Boolean) {
        // Stops when the device is already paired, when it is a post, or when an automatic call
        // finds that uploading was stopped by hand. A user's gesture overrides only that last
        // condition.
        if (graph.remontee.appairage() != null || estUnPoste() || (!geste && graph.remontee.arreteeParMoi())) return
        // This is null when the account has no cloud plan or the plan allows none of the visible
        // activities.
        val activite = activitePourLeCloud(_compteLicence.value.compte.cloud?.forfait)
        if (activite == null) {
            if (geste) {
                _suivi.value = lireSuivi("Votre sauvegarde en ligne ne va pas avec les activités de ce téléphone.")
            }
            return
        }
        when (val appairage = clientCompte().brancher(numeroAppareil, jetonGoogle, activite, nomPourUnEspace(activite))) {
            is ResultatAppairage.Apparie -> {
                // Le serveur peut rendre une autre activité que celle demandée : elle l'emporte si on la connaît.
                val activiteServeur = Activite.entries.firstOrNull { it.name == appairage.activite } ?: activite
                graph.remontee.poserAppairage(
                    AppairageActif("https://suivi.example", appairage.jeton, appairage.boutiqueId, activiteServeur)
                )
                // The prefix is trimmed and stored only when something remains, so a blank answer
                // keeps any prefix already set.
                appairage.prefixePoste.trim().takeIf { it.isNotEmpty() }?.let { graph.remontee.poserPrefixePoste(it) }
                // The pairing is stored before the plan is armed and the first upload is launched,
                // so the upload uses the new pairing.
                graph.planRemontee.armer()
                viewModelScope.launch(fond) { graph.remonteur.remonter() }
                // Automatic calls pass a null message, so a silent pairing shows no success text.
                _suivi.value = lireSuivi(if (geste) MotsEnLigne.pour(activite).reussite else null, geste)
            }
            is ResultatAppairage.Refuse ->
                if (geste) _suivi.value = lireSuivi(appairage.motif)
            is ResultatAppairage.Panne ->
                if (geste) _suivi.value = lireSuivi("Le serveur ne répond pas. Vérifiez que vous avez du réseau.")
        }
    }

    fun activerParLeCompte() {
        val clientId = _compteLicence.value.clientId
        // The busy state is shown before the network call starts, and the client id is read
        // beforehand so the call uses the value from the moment of the tap.
        _suivi.value = lireSuivi(occupe = true)
        viewModelScope.launch(fond) { brancherParLeCompte(clientId, geste = true) }
    }

    /** L'activité courante si le forfait la permet, sinon la première activité visible qu'il permet. */
    private fun activitePourLeCloud(forfait: Forfait?): Activite? {
        if (forfait == null) return null
        val courante = _activite.value
        // For example, if the current activity is PARKING and the plan does not allow it, the
        // first visible activity the plan allows is used.
        if (forfait.permisPour(courante)) return courante
        return activitesVisibles().firstOrNull { forfait.permisPour(it) }
    }

    private fun nomPourUnEspace(activite: Activite): String = when (activite) {
        Activite.BOUTIQUE -> graph.boutique.lireNom()
        // A blank parking name falls back to the shop name.
        Activite.PARKING -> graph.boutique.lireNomParking().ifBlank { graph.boutique.lireNom() }
        Activite.PERSONNEL -> graph.profil.lireNom()
    }.trim()

    /**
     * This gives an empty string when no cloud is set.
     */
    private fun nomDeLEspace(): String = graph.remontee.cloud()?.espace ?: ""

    /** Retrouver ses données : nommer la boutique, et les données reviennent. */
    fun recupererMesDonnees(idToken: String, boutique: String) {
        // Any reason or message from an earlier attempt is cleared.
        _compteLicence.value = _compteLicence.value.copy(enCours = true, motif = null, message = null)
        JetonGoogle.nomAffiche(idToken)?.let { _nomGoogle.value = it }
        viewModelScope.launch(fond) {
            val numero = graph.licence.numeroAppareil()
            when (val compte = clientCompte().compte(numero, idToken, true, _activite.value)) {
                is ResultatCompte.Connecte -> {
                    appliquerCompte(compte, null)
                    val recuperables = compte.recuperables
                    // The busy flag is set again after appliquerCompte, so it stays on until fini
                    // or a failure branch clears it.
                    _compteLicence.value = _compteLicence.value.copy(enCours = true)
                    var activite = CarnetEnLigne.activiteARecuperer(recuperables, boutique, _activite.value)
                    when (val appairage = clientCompte().retrouver(numero, idToken, boutique, activite)) {
                        is ResultatAppairage.Apparie -> {
                            // When the server returns an activity name that is known, it replaces
                            // the local choice. An unknown name keeps the local one.
                            Activite.entries.firstOrNull { it.name == appairage.activite }?.let { activite = it }
                            graph.remontee.poserAppairage(
                                AppairageActif("https://suivi.example", appairage.jeton, appairage.boutiqueId, activite)
                            )
                            // The activity is switched only when it differs, which avoids needless
                            // reloading.
                            if (activite != _activite.value) {
                                choisirActivite(activite, false)
                            }
                            // Both outcomes end here. The restored shop is removed from the
                            // recoverable list, and the text goes to motif on failure or to
                            // message on success.
                            val fini: (String, Boolean) -> Unit = { message, reussi ->
                                if (_activite.value == Activite.PARKING) {
                                    assurerParking()
                                }
                                viewModelScope.launch { _nomProfil.value = graph.profil.lireNom() }
                                if (reussi && _nomProfil.value.isBlank()) {
                                    _nomGoogle.value?.let { definirNomProfil(it) }
                                }
                                graph.planRemontee.armer()
                                viewModelScope.launch(fond) { graph.remonteur.remonter() }
                                val etat = _compteLicence.value
                                _compteLicence.value = etat.copy(
                                    compte = etat.compte.copy(
                                        recuperables = etat.compte.recuperables.filter { it.id != appairage.boutiqueId }
                                    ),
                                    enCours = false,
                                    motif = if (!reussi) message else null,
                                    message = if (reussi) message else null,
                                )
                            }
                            // Any result other than Recue is treated as a failed download, but the
                            // pairing stays in place.
                            val restauration = graph.clientDistant("https://suivi.example", appairage.jeton).restaurer()
                            if (restauration is ResultatRestauration.Recue) {
                                restaurer(restauration.sauvegarde, false) { retour ->
                                    if (retour == "Ce fichier n'est pas une sauvegarde Gézé.") {
                                        fini(
                                            "Ce téléphone est branché à ${appairage.boutiqueId}, mais le serveur a répondu un fichier illisible. Reprenez avec « Restaurer mes données » dans Sauvegarde en ligne.",
                                            false,
                                        )
                                    } else {
                                        fini("Vos données sont revenues.\n$retour", true)
                                    }
                                }
                            } else {
                                fini(
                                    "Ce téléphone est branché à ${appairage.boutiqueId}, mais les données n'ont pas pu descendre. Reprenez avec « Restaurer mes données » dans Sauvegarde en ligne.",
                                    false,
                                )
                            }
                        }
                        is ResultatAppairage.Refuse ->
                            _compteLicence.value = _compteLicence.value.copy(enCours = false, motif = appairage.motif)
                        is ResultatAppairage.Panne ->
                            _compteLicence.value = _compteLicence.value.copy(
                                enCours = false,
                                motif = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                            )
                    }
                }
                is ResultatCompte.Refuse ->
                    _compteLicence.value = _compteLicence.value.copy(
                        enCours = false,
                        motif = motifLisible(compte.code, compte.motif),
                    )
                is ResultatCompte.Panne ->
                    _compteLicence.value = _compteLicence.value.copy(
                        enCours = false,
                        motif = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                    )
            }
        }
    }
}
