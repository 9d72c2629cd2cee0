package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.DemandeEnCours
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatDemande
import tg.milawe.geze.depots.ResultatDemandeLicence
import tg.milawe.geze.depots.ResultatNouveautes
import tg.milawe.geze.depots.ResultatSuppression
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AnnonceMaj
import tg.milawe.geze.domain.Annonces
import tg.milawe.geze.domain.CompteLicence
import tg.milawe.geze.domain.DemandeLicenceEnCours
import tg.milawe.geze.domain.EtatCompte
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.ReponseDemande
import tg.milawe.geze.domain.UniteLicence
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.composants.versionInstallee

/**
 * Le « meneur de jeu » de l'écran.
 *
 * Il détient l'état (les [StateFlow]) et **relie** les dépôts du [Graphe].
 */
class GezeViewModel(private val graph: Graphe) : ViewModel() {

    /** L'activité exercée sur cet appareil. */
    private val _activite = MutableStateFlow(graph.reglages.lireActivite() ?: Activite.RESTAURATION)

    /** L'état de la licence, **lecture seule**. */
    val licence: StateFlow<EtatLicence> = graph.reglages.etat
        .map { it.licence.etatLocal }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), EtatLicence.DECOUVERTE)

    /** L'état du compte Gézé et de la demande de licence, lu par l'écran des licences. */
    private val _compteLicence = MutableStateFlow(EtatCompteLicence())

    /** Le nom lu sur le jeton Google du compte. */
    private val _nomGoogle = MutableStateFlow<String?>(null)

    /**
     * L'annonce « une mise à jour est prête ».
     * Non nulle seulement si [Annonces] juge qu'il faut l'annoncer pour la version
     * installée : un appareil à jour ne voit rien.
     */
    private val _annonceMaj = MutableStateFlow<AnnonceMaj?>(null)
    val annonceMaj: StateFlow<AnnonceMaj?> = _annonceMaj

    /** L'état du branchement à la table de suivi — le porte-parole de l'écran « Suivi en ligne ». */
    private val _suivi = MutableStateFlow(EtatSuivi())
    val suivi: StateFlow<EtatSuivi> = _suivi

    private companion object

    /**
     * Demande la licence catalogue : envoie **tout le panier** choisi, son unité
     * et sa quantité au serveur sous un jeton d'identité frais.
     */
    fun demanderMaLicence(modules: Set<Module>, unite: UniteLicence, nombre: Int) {
        // A basket that cannot be sent returns without touching the state. No busy flag and no
        // message are shown.
        if (!CompteLicence.demandeEnvoyable(modules)) return
        // The busy flag is set before the coroutine starts, so the screen shows it at once. Every
        // outcome below, including the missing token, sets it back to false.
        _compteLicence.value = _compteLicence.value.copy(enCours = true)
        viewModelScope.launch(fond) {
            // Jeton Google frais, obtenu en silence à partir de l'identifiant client.
            val idToken = _compteLicence.value.clientId?.let { graph.jetonGoogleSilencieux(it) }
            // This branch covers both a missing client identifier and a failed silent token
            // request.
            if (idToken == null) {
                _compteLicence.value = _compteLicence.value.copy(
                    enCours = false,
                    message = "Reconnectez-vous avec Google, puis réessayez.",
                )
                return@launch
            }
            when (val r = clientCompte().demanderLicence(idToken, modules, unite, nombre)) {
                is ResultatDemandeLicence.Posee -> {
                    // Armer la veille de la licence.
                    graph.planVeilleLicence.appliquer(true)
                    // The basket, its unit and its quantity are kept locally together with the
                    // server state r.etat. The licence watch is armed before this update.
                    _compteLicence.value = _compteLicence.value.copy(
                        compte = _compteLicence.value.compte.copy(
                            demandeLicence = DemandeLicenceEnCours(r.etat, modules, unite, nombre),
                        ),
                        enCours = false,
                        info = "Demande envoyée. Vous continuez à noter normalement — " +
                            "Gézé vous prévient dès qu'elle est acceptée.",
                    )
                }
                is ResultatDemandeLicence.Refuse -> _compteLicence.value =
                    _compteLicence.value.copy(enCours = false, message = motifLisible(r.code, r.motif))
                is ResultatDemandeLicence.Panne -> _compteLicence.value =
                    _compteLicence.value.copy(
                        enCours = false,
                        message = "Pas de connexion. Réessayez quand vous aurez du réseau.",
                    )
            }
        }
    }

    /**
     * Déconnecte le compte Gézé : oublie le jeton et vide l'ardoise du compte.
     * Les saisies restent sur ce téléphone.
     */
    fun deconnecterCompte() {
        graph.compte.oublier()
        // The busy flag is left as it is. Only the account, the message and the info are reset.
        _compteLicence.value = _compteLicence.value.copy(compte = EtatCompte(), message = null, info = null)
    }

    /**
     * Supprime le **compte Gézé** — pas la licence.
     * Côté appareil, on referme la table seulement si CE compte la tenait, puis
     * on vide l'ardoise et on oublie le jeton. Le carnet du téléphone reste.
     */
    fun supprimerCompte(idToken: String) {
        // The busy flag is set before the call. Each result branch clears it.
        _compteLicence.value = _compteLicence.value.copy(enCours = true)
        viewModelScope.launch(fond) {
            when (val r = clientCompte().supprimerCompte(idToken)) {
                is ResultatSuppression.Faite -> {
                    // Ne fermer la table que si le compte supprimé la tenait.
                    val actif = graph.remontee.appairage()
                    // A pairing held by another account's space stays in place. Only a table whose
                    // boutiqueId is among the deleted spaces is closed.
                    if (actif != null && r.espaces.contains(actif.boutiqueId)) graph.remontee.effacer()
                    graph.compte.oublier()
                    // The Google name is cleared only on deletion. deconnecterCompte leaves it as
                    // it is.
                    _nomGoogle.value = null
                    _compteLicence.value = _compteLicence.value.copy(
                        compte = EtatCompte(),
                        enCours = false,
                        message = null,
                        info = "Votre compte Gézé est supprimé. Votre carnet et votre " +
                            "licence restent sur ce téléphone.",
                    )
                    // This runs after the reset above, so it starts from an empty EtatCompte.
                    chargerMonCompte()
                }
                is ResultatSuppression.Refuse -> _compteLicence.value =
                    _compteLicence.value.copy(enCours = false, message = motifLisible(r.code, r.motif))
                is ResultatSuppression.Panne -> _compteLicence.value =
                    _compteLicence.value.copy(
                        enCours = false,
                        message = "Le serveur ne répond pas : rien n'a été supprimé. " +
                            "Réessayez avec du réseau.",
                    )
            }
        }
    }

    /** Affiche un message sur l'écran du compte. */
    fun direCompteLicence(motif: String?) {
        _compteLicence.value = _compteLicence.value.copy(message = motif)
    }

    /** Chercher les nouveautés du registre avant l'accueil — un no-op silencieux sans réseau. */
    fun chercherLesNouveautes() {
        // A paired device asks its own server. Otherwise the default address is used.
        val appairage = graph.remontee.appairage()
        val adresse = appairage?.adresse ?: "https://serveur.example"
        viewModelScope.launch(fond) {
            // Any exception becomes null, and null then fails the Su check below.
            val r = runCatching { graph.clientDistant(adresse, null).nouveautes() }.getOrNull()
            // Hors ligne, injoignable ou autre réponse : l'accueil ne bloque rien.
            if (r !is ResultatNouveautes.Su) return@launch
            val annonce = r.annonce
            // An empty announcement, or one that is not needed for the installed version, sets
            // this to null and clears any earlier announcement.
            _annonceMaj.value =
                annonce
                    ?.takeIf { Annonces.doitAnnoncer(versionInstallee(), it.versionCode) }
        }
    }

    /** Construit l'état de la table de suivi à partir de la remontée et du compte. */
    private fun lireSuivi(
        message: String? = null,
        reussi: Boolean = false,
        enCours: Boolean = false,
        demandePhrase: String? = null,
        demandeEtat: ReponseDemande? = null,
        demandeEnCours: Boolean = false,
        refusDePlace: Boolean = false,
    ): EtatSuivi {
        // Each call rebuilds the whole state from storage. Any transient field left out (message,
        // reussi, demandeEnCours…) goes back to its default.
        val appairage = graph.remontee.appairage()
        val cloud = graph.remontee.cloud()
        // Being online means being paired. cloudEtat is shown only when paired, while espace is
        // read either way.
        val enLigne = appairage != null
        return EtatSuivi(
            enLigne = enLigne,
            restaurant = appairage?.boutiqueId,
            activite = appairage?.activite,
            adresse = appairage?.adresse,
            derniereReussite = graph.remontee.derniereReussite(),
            dernierRefus = graph.remontee.dernierRefus(),
            enCours = enCours,
            debranchementDemande = appairage != null && graph.remontee.debranchementDemande(),
            derniereReussitePersonnels = graph.remontee.personnelAussi(),
            effacementDemande = appairage != null && graph.remontee.effacementPersonnelDemande(),
            demandeRevocationEnCours = appairage == null && graph.remontee.demandeEnCours() != null,
            demandePhrase = demandePhrase,
            demandeEtat = demandeEtat,
            demandeEnCours = demandeEnCours,
            message = message,
            reussi = reussi,
            cloudEtat = if (enLigne) cloud?.etat else null,
            espace = cloud?.espace.orEmpty(),
            siteNePlaitPas = !enLigne && !estUnPoste() &&
                _compteLicence.value.compte.cloud?.enCours(maintenant()) == true,
            refusDePlace = refusDePlace,
        )
    }

    /**
     * Demande le branchement à la table de suivi : envoie le numéro de l'appareil,
     * la boutique et l'activité au serveur, puis garde la demande en cours
     * (adresse et secret) sur l'appareil.
     */
    fun demanderBranchement(adresse: String, boutique: String) {
        val base = adresse.trim().removeSuffix("/")
        // Input made only of spaces, or of a single "/", is rejected here.
        if (base.isBlank()) {
            _suivi.value = lireSuivi(message = "Il manque l'adresse du serveur.")
            return
        }
        if (boutique.isBlank()) {
            _suivi.value = lireSuivi(message = "Il manque le nom de votre boutique.")
            return
        }
        // The pending flag is set for the duration of the call. Every result below rebuilds the
        // state without it.
        _suivi.value = lireSuivi(demandeEnCours = true)
        viewModelScope.launch(fond) {
            // The activity is sent by its enum name.
            when (val r = graph.clientDistant(base, null)
                .demanderAppairage(getNumeroAppareil(), boutique, _activite.value.name)) {
                is ResultatDemande.Posee -> {
                    // The address and the secret are stored before the phrase is shown. When
                    // unpaired, lireSuivi reads this stored request to report a pending
                    // revocation.
                    graph.remontee.poserDemandeEnCours(DemandeEnCours(base, r.secret))
                    _suivi.value = lireSuivi(
                        reussi = true,
                        demandePhrase = r.phrase,
                        demandeEtat = ReponseDemande.EN_ATTENTE,
                    )
                }
                is ResultatDemande.Refuse -> _suivi.value = lireSuivi(message = r.motif)
                is ResultatDemande.Panne -> _suivi.value = lireSuivi(
                    message = "Le serveur ne répond pas. Vérifiez l'adresse, et que vous " +
                        "avez du réseau.",
                )
            }
        }
    }

}
