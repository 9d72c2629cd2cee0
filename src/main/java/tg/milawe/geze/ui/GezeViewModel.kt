package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.Vente

/**
 * Le cerveau. État en mémoire exposé à l'écran sous forme de StateFlow.
 */
class GezeViewModel : ViewModel() {

    private var extinction: Job? = null
    private var secretInvitation: String? = null
    private var sondeInvitation: Job? = null

    private val graph = Graphe.of(Geze.moteur())

    /** Partage actif seulement tant qu'un écran observe. */
    private val SEULEMENT_A_L_ECRAN = SharingStarted.WhileSubscribed(5_000)

    /** Réglages persistés ; `Reglages.defaut` tant que rien n'est lu. */
    val reglages: StateFlow<Reglages> =
        graph.état.réglages.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, Reglages.defaut)

    /**
     * Eagerly starts collecting when the ViewModel is created and keeps going until viewModelScope
     * is cancelled. SEULEMENT_A_L_ECRAN instead stops the upstream 5 s after the last screen
     * leaves. The empty list is only the value before the first emission.
     */
    val operations: StateFlow<List<Operation>> =
        graph.état.operations.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Raw list, deleted accounts included; `comptesVus` is the filtered one.
     */
    val comptes: StateFlow<List<Compte>> =
        graph.état.comptes.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Id de compte → libellé en clair, pour l'anneau. */
    val ceQuiEstRevenu: StateFlow<String> =
        graph.état.ceQuiEstRevenu.stateIn(viewModelScope, SharingStarted.Eagerly, "{}")

    /** Comptes clos. */
    val archives: StateFlow<List<Compte>> =
        graph.état.archives.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Raw list, deleted debts included; screens should read `dettesVues`.
     */
    val dettes: StateFlow<List<Dette>> =
        graph.état.dettes.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Starts at `Prêt`. Screens get only the read-only view below, so only this class can change
     * it.
     */
    private val _activite = MutableStateFlow<Activite>(Activite.Prêt)
    val activite: StateFlow<Activite> = _activite

    /**
     * Les éléments effacés sont filtrés à la lecture, une seule fois, ici.
     */
    val comptesVus: StateFlow<List<Compte>> = comptes
        .map { it.actifs }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Derived from the `operations` StateFlow rather than from the graph, so the upstream is
     * collected once and the raw and filtered lists come from the same emission.
     */
    val operationsVues: StateFlow<List<Operation>> = operations
        .map { it.actives }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les VENTES : l'historique d'ITEMS du comptoir. */
    val ventes: StateFlow<List<Vente>> =
        graph.état.ventes.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val dettesVues: StateFlow<List<Dette>> = dettes
        .map { it.actives }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Annuaire des noms pour l'affichage, inactifs compris : une opération passée
     * garde le nom de sa personne ou de sa catégorie.
     */
    val personnes: StateFlow<List<Personne>> =
        graph.état.personnes.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    val categories: StateFlow<List<Categorie>> =
        graph.état.categories.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    // … mais CHOISIR se fait sur ce qui reste.
    val personnesVues: StateFlow<List<Personne>> =
        personnes.map { it.actives }.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    /**
     * Subscribing here also subscribes to `categories`, so its upstream runs while only the
     * filtered list is on screen and stops 5 s after both are left.
     */
    val categoriesVues: StateFlow<List<Categorie>> =
        categories.map { it.actives }.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())

    val articles: StateFlow<List<Article>> =
        graph.état.articles.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    val rayons: StateFlow<List<Rayon>> =
        graph.état.rayons.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())

    val ajustementsStock: StateFlow<List<AjustementStock>> =
        graph.état.ajustementsStock.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    /** Les services de caisse. */
    val servicesCaisse: StateFlow<List<ServiceCaisse>> =
        graph.état.servicesCaisse.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    // Historique du journal, créé au premier accès.
    val journal: Graphe.Journal by graph.état.journal(viewModelScope, SharingStarted.Eagerly)

    val lignesVente: StateFlow<List<LigneVente>> =
        graph.état.lignesVente.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())

    val operateurs: StateFlow<List<Operateur>> =
        graph.état.operateurs.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    val operateursArchives: StateFlow<List<Operateur>> =
        graph.état.operateursArchives.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())
    /** Id de profil → prénom : pour nommer l'auteur sans jamais montrer l'id opaque. */
    val nomsOperateurs: StateFlow<Map<String, String>> =
        graph.état.nomsOperateurs.stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyMap())
    /**
     * L'ÉQUIPE COMPLÈTE, patron en tête — pour les listes DÉROULANTES : « vendu
     * par », « retour par », « ouvert par »…
     */
    val equipe: StateFlow<List<Operateur>> = operateursArchives
        .combine(flow { emit(graph.titulaire()) }) { tous, patron ->
            buildList {
                // The owner always comes first. `combine` emits only once both sources have a
                // value, so `equipe` stays empty until `graph.titulaire()` has returned.
                add(patron)
                // The owner is filtered out here so he is not listed twice; archived operators
                // never appear in the drop-downs.
                tous.filter { !it.archive && !it.estCeluiPatron }.forEach(::add)
            }
        }
        .stateIn(viewModelScope, SEULEMENT_A_L_ECRAN, emptyList())

    private var sortieArrierePlan: Long? = null
    /**
     * Id du profil en poste sur cet appareil : celui enregistré, sinon le
     * premier poste local.
     */
    private val _posteId: MutableStateFlow<String?> = MutableStateFlow(
        Geze.comptesLiés().posteEnregistré() ?: Geze.comptesLiés().premierPosteLocal(),
    )
    /** Passation en attente : secret et horodatage, gardés en mémoire seulement. */
    private var passationEnAttente: Pair<String, Long>? = null

    /** Numéro de l'appareil courant. */
    val numeroAppareil: String by lazy { Geze.numeroLocal() }

    private companion object {
        // Plafonds de tuiles : par rayon et pour « tous ».
        const val MAX_TUILES_RAYON = 60
        const val MAX_TUILES_TOUS = 12
    }
}
