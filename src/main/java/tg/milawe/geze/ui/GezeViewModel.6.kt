package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.ClientDistant
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.ResultatMonCompte
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.CleLicence
import tg.milawe.geze.domain.CodeActivation
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.domain.UniteLicence
import tg.milawe.geze.domain.maintenant

class GezeViewModel : ViewModel() {

    internal val graph: Graphe

    private val _licence = MutableStateFlow(EtatLicence())
    private val _ventesArrivees = MutableStateFlow<Set<String>>(emptySet())
    private val _actualisation = MutableStateFlow(false)
    private val _personneVentes = MutableStateFlow<String?>(null)

    val compteLicence: StateFlow<EtatCompteLicence>
    val nomGoogle: StateFlow<String>
    private val _monCompte = MutableStateFlow(EtatMonCompteEcran())
    val monCompte: StateFlow<EtatMonCompteEcran>

    // --- point de départ -------------------------------------------------------

    /**
     * Pose le point de départ du stock à partir des articles et des ajustements connus,
     * en ajoutant chaque ajustement calculé. Une caisse n'en pose pas.
     */
    suspend fun poserLePointDeDepart() {
        if (estUneCaisse()) return

        // first() takes a single snapshot of each flow rather than observing it.
        val articles = graph.articles.observerTous().first()
        val ajustements = graph.catalogue.observerAjustements().first()
        StockCalcule.pointDeDepart(articles, ajustements, maintenant())
            .forEach { graph.catalogue.ajouterAjustement(it) }
    }

    // --- actualisation manuelle -------------------------------------------------

    /**
     * Remonte ce qui attend, puis redescend une fois. Un appel pendant qu'une actualisation
     * tourne déjà est ignoré.
     */
    fun actualiserLaBoutique() {
        // The flag is checked and set on the calling thread before launching, so a second call
        // made before the coroutine starts is still ignored.
        if (_actualisation.value) return
        _actualisation.value = true
        viewModelScope.launch(fond) {
            try {
                // Un échec de la remontée n'empêche pas la descente.
                runCatching { graph.remonteur.remonter() }
                descendreUneFois()
            } finally {
                // Reset in finally so a failure or cancellation of the download never leaves
                // refreshing stuck on.
                _actualisation.value = false
            }
        }
    }

    /** Marque comme neuves les ventes arrivées, s'il y en a. */
    fun montrerVentesArrivees() {
        val ventes = _ventesArrivees.value
        if (ventes.isNotEmpty()) marquerNeuves(*ventes.toTypedArray())
    }

    /** Les ventes arrivées ont été vues : la liste est vidée. */
    fun ventesArriveesVues() { _ventesArrivees.value = emptySet() }

    fun choisirPersonneVentes(nom: String?) {
        // Picking the person already selected clears the choice back to null, so a second tap
        // toggles the filter off. Passing null also clears it.
        _personneVentes.value = nom?.takeIf { it != _personneVentes.value }
    }

    // --- licence : activer -----------------------------------------------------

    /**
     * Lit un code d'activation et, s'il est bon, pose la licence. Renvoie la lecture du code.
     */
    fun activerLicence(code: String): LectureCode {
        val lu = CodeActivation.lire(
            code = code,
            numeroAppareil = numeroAppareil,
            clesPubliques = CleLicence.toutes(),
        )
        if (lu is LectureCode.Bon) {
            val activation = lu.activation
            graph.licence.poser(
                fin = Licence.finDe(
                    maintenant = activation.debutMillis,
                    unite = activation.unite,
                    valeur = activation.nombre,
                ),
                illimitee = activation.unite == UniteLicence.ILLIMITEE,
                modules = activation.modules,
            )
            // Re-read from the store after writing, so the flow shows what was actually saved.
            _licence.value = graph.licence.lire()
            recadrerActivite()
        }
        return lu
    }

    /** Client vers l'adresse du compte, sans jeton. */
    private fun clientCompte(): ClientDistant = graph.clientDistant("https://serveur.example", null)

    /**
     * Client vers l'adresse du compte, avec le jeton de l'appairage seulement si celui-ci
     * pointe vers cette même adresse.
     */
    private fun clientCompteBranche(): ClientDistant {
        val appairage = graph.remontee.appairage()
        val jeton = appairage
            ?.takeIf { it.adresse.trim().removeSuffix("/") == "https://serveur.example" }
            ?.jeton
        return graph.clientDistant("https://serveur.example", jeton)
    }

    // --- mon compte -------------------------------------------------------------

    fun chargerMonCompte() {
        val appairage = graph.remontee.appairage()
        // Without a pairing, the whole screen state goes back to its defaults.
        if (appairage == null) {
            _monCompte.value = EtatMonCompteEcran()
            return
        }
        // Earlier account data stays visible while loading. Only the error is cleared.
        _monCompte.value = _monCompte.value.copy(chargement = true, erreur = null)
        viewModelScope.launch(fond) {
            // The result is applied to the state current at completion, not to a snapshot from
            // launch, so fields changed meanwhile are kept.
            _monCompte.value = when (val recu = graph.clientDistant(appairage.adresse, appairage.jeton).monCompte()) {
                is ResultatMonCompte.Su -> _monCompte.value.copy(espace = recu.espace, chargement = false, erreur = null)
                is ResultatMonCompte.Refuse -> _monCompte.value.copy(chargement = false, erreur = recu.motif)
                is ResultatMonCompte.Panne -> _monCompte.value.copy(chargement = false, erreur = "Le serveur ne répond pas : la liste des téléphones revient avec le réseau.")
            }
        }
    }

    fun libererPlace(numero: String) {
        // Without a pairing, nothing happens and the screen state is left unchanged.
        val appairage = graph.remontee.appairage() ?: return
        _monCompte.value = _monCompte.value.copy(liberation = true, erreur = null, information = null)
        viewModelScope.launch(fond) {
            val resultat = graph.clientDistant(appairage.adresse, appairage.jeton).libererPlace(numero)
            _monCompte.value = when (resultat) {
                is ResultatEnvoi.Recu -> _monCompte.value.copy(
                    liberation = false,
                    information = "La place est libre : une autre caissière peut entrer par le QR de la boutique.",
                )
                is ResultatEnvoi.Refuse -> _monCompte.value.copy(liberation = false, erreur = resultat.motif)
                is ResultatEnvoi.Panne -> _monCompte.value.copy(liberation = false, erreur = "Le serveur ne répond pas : rien n'a été libéré. Réessayez avec du réseau.")
            }
            // After a successful release, reload so the freed place disappears from the list.
            if (resultat is ResultatEnvoi.Recu) chargerMonCompte()
        }
    }

    private companion object
}
