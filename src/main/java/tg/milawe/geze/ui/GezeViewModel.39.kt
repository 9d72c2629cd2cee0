package tg.milawe.geze.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.FiltreClient
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.TriClient
import tg.milawe.geze.domain.Vente

// Recherche globale : le texte tapé et le tri choisi.
private data class RechercheParams(val texte: String, val tri: TriClient)

/**
 * Each flow below keeps its upstream running for 5 s after the last collector leaves, so a brief
 * gap such as a screen rotation does not restart it. Until the first value arrives, the lists are
 * empty and activite is BOUTIQUE.
 */
class GezeViewModel(app: Application) : ViewModel() {

    /**
     * Reads and identity services all use this one serveur, so a write through one is seen by the
     * others' flows.
     */
    val serveur = GezeDatabase.obtenir(app).serveur
    val lecture = LectureService(serveur)
    val identite = IdentiteService(
        editions = serveur.editions,
        snapshots = serveur.snapshots,
    )

    /** Identités connues de cet appareil, couplées aux snapshots disponibles. */
    val familles: StateFlow<List<FamilleLue>> =
        serveur.editions.descriptions.combine(serveur.snapshots.all) { descriptions, snapshots ->
            val parOrigine = snapshots.groupBy { it.originDeviceId }
            // Descriptions with no snapshot get an empty list, and snapshots whose originDeviceId
            // matches no description are dropped. The order follows the descriptions.
            descriptions.map { d -> FamilleLue(d.deviceId, d.label, parOrigine[d.deviceId].orEmpty()) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Contacts + soldes : un vidage les fait tous les deux changer d'un coup. */
    val comptes: StateFlow<List<Compte>> =
        lecture.comptes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Activité courante, recalculée après chaque mutation. */
    val activite: StateFlow<Activite> =
        lecture.activite().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Activite.BOUTIQUE)

    /** Ventes connues. */
    val ventes: StateFlow<List<Vente>> =
        lecture.ventes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Archives d'un jour, pour le retour d'écran. */
    val archivesJour: StateFlow<List<ArchiveJour>> =
        lecture.archivesJour().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Only this view model can write it; the screen reads choixClient. null means no client is
     * open.
     */
    private val _choixClient = MutableStateFlow<String?>(null)

    /** Client ouvert, ou null. */
    val choixClient: StateFlow<String?> = _choixClient.asStateFlow()

    /**
     * Only this view model can write it; the screen reads choixVente. null means no sale is open.
     */
    private val _choixVente = MutableStateFlow<String?>(null)

    /** Vente ouverte, ou null. */
    val choixVente: StateFlow<String?> = _choixVente.asStateFlow()

    /**
     * The search starts with empty text, sorted by NUM.
     */
    private val params = MutableStateFlow(RechercheParams("", TriClient.NUM))

    /** Jetons de flux de cet onglet. */
    private val interrupteurs = MutableStateFlow(Jetons())

    /** Clients : filtre, tri, ventes et lignes. */
    private data class VueClients(
        val filtre: FiltreClient,
        val tri: TriClient,
        val ventes: List<Vente>,
        val lignes: List<LigneVente>,
    )

    /** Recherche : params, annuaire et activité. */
    private data class VueRecherche(
        val params: RechercheParams,
        val comptes: List<Compte>,
        val activite: Activite,
    )

    /** Puce « Ventes » : fenêtre, plage de dates, recherche et personne. */
    private data class VueVentes(
        val fenetre: FenetreVentes,
        val plage: PlageDates?,
        val recherche: String,
        val personne: String?,
    )
    data class ParamsFactures(
        val requete: String,
        val numeros: List<String>,
        val coeffs: Map<String, Double>,
        val numeroDepart: Long,
        val brouillonDepart: Boolean,
    )
}

// Date au format AAAA-MM-JJ.
private val dateRx = Regex("""^\d{4}-\d{2}-\d{2}$""")
data class LigneReducFacture(
    val libelle: String,
    val quantite: String,
    val prixInitial: String,
    val departXaf: String,
    val coeff: Double,
    val remiseXaf: String,
)
