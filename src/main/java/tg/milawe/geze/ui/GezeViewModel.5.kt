package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.TourDescente
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.FormatTicket
import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Pays
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.formatPour
import tg.milawe.geze.domain.maintenant

class GezeViewModel(
    private val graph: Graphe,
) : ViewModel() {

    /** Passation de caisse en attente, appliquée à la prochaine prise de poste. */
    private var passationEnAttente: Pair<String, Long>? = null

    /**
     * Eager sharing keeps value current for the synchronous reads in this class; it is an empty
     * list until the first emission.
     */
    private val articles: StateFlow<List<Article>> =
        graph.articles.observerArticles().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val operations: StateFlow<List<Operation>> =
        graph.operations.observerJournal().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val ventes: StateFlow<List<Vente>> =
        graph.ventes.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val ajustementsStock: StateFlow<List<AjustementStock>> =
        graph.ajustementsStock.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    internal val _posteId = MutableStateFlow<String?>(graph.poste.lire())
    /**
     * 0L is the value used whenever no operator holds the post.
     */
    private val _posteDepuis = MutableStateFlow(graph.poste.instant())

    /** L'identifiant du ticket ouvert, s'il y en a un. */
    private val _ticketOuvert = MutableStateFlow<String?>(null)

    /** L'identifiant du retour ouvert, s'il y en a un. */
    private val _retourOuvert = MutableStateFlow<String?>(null)

    /** Les droits de l'opérateur au poste. */
    private val droits: StateFlow<Set<Droit>> = _posteId
        .map { id -> graph.equipe.lire().find { it.id == id }?.droits ?: emptySet() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * If several services are open, the last one in the list is used.
     */
    private val serviceCaisse: StateFlow<ServiceCaisse?> =
        graph.caisses.observer()
            .map { it.lastOrNull { c -> c.estOuverte } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val operateurs: StateFlow<List<Operateur>> =
        graph.operateurs.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val equipe: StateFlow<List<Operateur>> =
        graph.equipe.observer().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** L'heure de la dernière descente arrivée à jour. */
    private val _aJourLe = MutableStateFlow(0L)

    private val _comptoirFerme = MutableStateFlow(graph.poste.estFerme())
    /** Vrai quand le comptoir a été fermé ; une prise de poste le rouvre. */
    val comptoirFerme: StateFlow<Boolean> = _comptoirFerme.asStateFlow()

    private val _comptoirActif = MutableStateFlow(graph.poste.estActif())
    val comptoirActif: StateFlow<Boolean> = _comptoirActif.asStateFlow()

    private val _pays = MutableStateFlow(graph.pays.lire())
    val pays: StateFlow<Pays> = _pays.asStateFlow()

    private val _imprimanteNom = MutableStateFlow(graph.imprimante.lireNom())
    val imprimanteNom: StateFlow<String> = _imprimanteNom.asStateFlow()
    private val _imprimanteAdresse = MutableStateFlow<String?>(graph.imprimante.lireAdresse())
    val imprimanteAdresse: StateFlow<String?> = _imprimanteAdresse.asStateFlow()
    private val _largeurPapier = MutableStateFlow(graph.imprimante.lireLargeurMm())
    val largeurPapier: StateFlow<Int> = _largeurPapier.asStateFlow()

    /** Le format du papier que le générateur de tickets doit respecter. */
    private val _formatTicket = MutableStateFlow(formatPour(_largeurPapier.value))

    private val _sonVente = MutableStateFlow(graph.son.lireSon())
    val sonVente: StateFlow<Boolean> = _sonVente.asStateFlow()
    private val _vibrationVente = MutableStateFlow(graph.son.lireVibration())
    val vibrationVente: StateFlow<Boolean> = _vibrationVente.asStateFlow()

    /** L'état de la licence. */
    val licence: StateFlow<EtatLicence> =
        graph.leJeton.controlesLicence()
            .stateIn(viewModelScope, SharingStarted.Eagerly, EtatLicence.Invalide)

    /** Le numéro d'appareil, calculé une fois. */
    val numeroAppareil: String by lazy {
        // Computed on first access, then reused.
        graph.licence.numeroAppareil()
    }

    /** Le résultat du dernier tour de descente. */
    private val _descente = MutableStateFlow(TourDescente.A_JOUR)
    val descente: StateFlow<TourDescente> = _descente.asStateFlow()

    /** Les identifiants des ventes arrivées par la descente. */
    private val _ventesArrivees = MutableStateFlow<Set<String>>(emptySet())

    private companion object

    fun archiverOperateur(operateurId: String): Boolean {
        val liste = equipe.value
        val qui = liste.firstOrNull { it.id == operateurId } ?: return false
        if (!Equipe.peutArchiver(qui, liste)) return false
        val now = maintenant()
        viewModelScope.launch {
            graph.operateurs.modifier(qui.copy(modifieLe = now, archiveLe = now))
        }
        // The archive write is launched in the background, but the post is released at once if the
        // archived operator holds it.
        if (_posteId.value == operateurId) {
            quitterPoste()
        }
        return true
    }

    fun prendrePoste(operateurId: String, code: String): PostePris {
        // An unknown operator and a wrong code give the same refusal. Because equipe starts empty,
        // every operator is refused until the team list has been loaded.
        val qui = equipe.value.firstOrNull { it.id == operateurId } ?: return PostePris(false, null)
        if (!CodesOperateur.verifier(code, qui)) return PostePris(false, null)
        val now = maintenant()
        graph.poste.ecrire(operateurId, now)
        graph.poste.ecrireFerme(false)
        _comptoirFerme.value = false
        // The open ticket and return are dropped only when a different operator takes over; the
        // same operator logging back in keeps them.
        if (_posteId.value != operateurId) {
            fermerLeTicketDuPosteQuiPart()
        }
        _posteId.value = operateurId
        _posteDepuis.value = now
        val passation = passationEnAttente
        passationEnAttente = null
        val service = serviceCaisse.value
        // The pending handover is cleared before this check, so a handover recorded for a service
        // that is no longer the open one is dropped rather than kept for a later shift.
        if (passation != null && service != null && service.id == passation.first) {
            val (ferme, ouvert) = Caisse.passer(
                service,
                passation.second,
                operations.value,
                operateurId = operateurId,
                maintenant = now,
            )
            // The write runs in the background, so the returned opening fund comes from the
            // in-memory service and may be returned before the write is stored.
            viewModelScope.launch {
                // Le service fermé et celui qui s'ouvre sont écrits ensemble.
                graph.enUneFois {
                    graph.caisses.enregistrer(ferme)
                    graph.caisses.enregistrer(ouvert)
                }
            }
            effacerComptage()
            return PostePris(true, ouvert.fondOuverture)
        }
        // Without an applicable handover, this returns the fund of the service already open, or
        // null when no service is open.
        return PostePris(true, service?.fondOuverture)
    }

    fun quitterPoste() {
        graph.poste.effacer()
        fermerLeTicketDuPosteQuiPart()
        _posteId.value = null
        _posteDepuis.value = 0L
    }

    private fun fermerLeTicketDuPosteQuiPart() {
        _ticketOuvert.value = null
        _retourOuvert.value = null
    }

    fun basculerComptoirActif(actif: Boolean) {
        // Turning the counter off closes it first. Turning it on does not reopen it; only taking
        // the post does.
        if (!actif) {
            fermerComptoir()
        }
        graph.poste.ecrireActif(actif)
        _comptoirActif.value = actif
    }

    fun fermerComptoir() {
        // Unlike quitterPoste, this also stores the closed flag, so the counter stays closed until
        // the next prise de poste.
        graph.poste.ecrireFerme(true)
        graph.poste.effacer()
        _comptoirFerme.value = true
        fermerLeTicketDuPosteQuiPart()
        _posteId.value = null
        _posteDepuis.value = 0L
    }

    fun choisirPays(choisi: Pays) {
        graph.pays.ecrire(choisi)
        _pays.value = choisi
    }

    fun imprimantesAppairees(): List<ImprimanteConnue> = graph.imprimanteBt.appairees()

    fun bluetoothAutorise(): Boolean = graph.imprimanteBt.permissionAccordee()

    fun choisirImprimante(imp: ImprimanteConnue) {
        graph.imprimante.choisir(imp.nom, imp.adresse)
        _imprimanteNom.value = imp.nom
        _imprimanteAdresse.value = imp.adresse
    }

    fun oublierImprimante() {
        graph.imprimante.oublier()
        _imprimanteNom.value = ""
        _imprimanteAdresse.value = null
    }

    fun majLargeurPapier(mm: Int) {
        graph.imprimante.ecrireLargeurMm(mm)
        // The width is read back after writing, so both the state and the ticket format follow
        // what the store kept rather than the requested value.
        _largeurPapier.value = graph.imprimante.lireLargeurMm()
        _formatTicket.value = formatPour(_largeurPapier.value)
    }

    /**
     * Built from the current width on each call.
     */
    fun formatTicket(): FormatTicket = formatPour(_largeurPapier.value)

    /** Signale un refus, sauf si le son et la vibration sont coupés. */
    private fun signalerRefus() {
        // The refusal is signalled when either the sound or the vibration is on.
        if (!_sonVente.value && !_vibrationVente.value) return
        graph.sonConfirmation.refus()
    }

    fun majSonVente(actif: Boolean) {
        graph.son.ecrireSon(actif)
        // The state is read back after writing, and the confirmation plays only if the stored
        // value is on.
        _sonVente.value = graph.son.lireSon()
        if (_sonVente.value) {
            graph.sonConfirmation.confirmer()
        }
    }

    fun majVibrationVente(actif: Boolean) {
        graph.son.ecrireVibration(actif)
        _vibrationVente.value = graph.son.lireVibration()
        if (_vibrationVente.value) {
            graph.sonConfirmation.confirmer()
        }
    }

    val prefixePoste: String?
        get() = graph.remontee.prefixePoste()

    fun conseilComptage(): Int? =
        StockCalcule.conseilDeComptage(
            articles.value,
            ajustementsStock.value,
            ventes.value,
            Equipe.peutCorrigerLeStock(droits.value),
            prefixePoste != null,
        )

    private fun maintenantSur(): Long = graph.licence.instantDeConfiance(maintenant())

    /** Un tour de descente ; un échec le marque en panne. */
    private suspend fun descendreUneFois() {
        // Any exception from the descent becomes PANNE instead of propagating.
        _descente.value = runCatching { graph.descendeur.descendre() }.getOrDefault(TourDescente.PANNE)
        // Only a successful round moves the up-to-date time, so a failure keeps the last good
        // time.
        if (_descente.value == TourDescente.A_JOUR) {
            _aJourLe.value = maintenant()
        }
        // Arrivals are read even after a failed round and merged as a set, so an id received twice
        // is kept once.
        val arrivees = graph.descendeur.ventesArrivees
        if (arrivees.isNotEmpty()) {
            _ventesArrivees.update { it + arrivees }
        }
    }
}
