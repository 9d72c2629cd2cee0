package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.LocalDate
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Clients
import tg.milawe.geze.domain.DetailClient
import tg.milawe.geze.domain.FiltreClient
import tg.milawe.geze.domain.FluxSms
import tg.milawe.geze.domain.NatureSms
import tg.milawe.geze.domain.Numeros
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.TriClient
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel : ViewModel() {
    internal val graph: Graphe
    internal val _activite: MutableStateFlow<Activite>
    private val operationsVues: StateFlow<List<Operation>>
    private val personnesVues: StateFlow<List<Personne>>
    private val _draft: MutableStateFlow<DraftSaisie>
    private val _lectureSms: MutableStateFlow<LectureSmsEtat>
    val draftVente: StateFlow<DraftVente>
    private val _venteReprise: MutableStateFlow<Long?>
    val venteReprise: StateFlow<Long?>
    val garderArticle: StateFlow<Boolean>
    private val _rayonVente: MutableStateFlow<String?>
    val vente: StateFlow<FeuilleVenteEtat>
    private val _fenetreVentes: MutableStateFlow<FenetreVentes>
    private val _plageVentes: MutableStateFlow<PlageDates?>
    private val _rechercheVentes: MutableStateFlow<String>
    val ventesEtat: StateFlow<VentesEtat>
    val equipeVentes: StateFlow<EquipeVentes>
    private val _rechercheClients: MutableStateFlow<String>
    val rechercheClients: StateFlow<String>
    private val _filtreClients: MutableStateFlow<FiltreClient>
    val filtreClients: StateFlow<FiltreClient>
    private val _triClients: MutableStateFlow<TriClient>
    val triClients: StateFlow<TriClient>
    val clients: StateFlow<ClientsListe>
    private val _clientOuvert: MutableStateFlow<String?>
    val ficheClient: StateFlow<DetailClient?>

    /** Relit la boîte SMS si la lecture est active et autorisée, sinon rafraîchit l'état. */
    fun scannerSms(surFini: ((List<FluxSms.SuggestionSms>) -> Unit)? = null) {
        val lectureSms = graph.lectureSms
        val autorisee = graph.boiteSms.autorisee()
        // Permission is checked on the calling thread before any work is launched.
        if (lectureSms.actif() && autorisee) {
            viewModelScope.launch {
                // The inbox is read on the fond dispatcher, off the main thread.
                val suggestions = withContext(fond) {
                    graph.lectureSms.suggestions(graph.boiteSms)
                }
                // A null result yields no suggestions: the state is only refreshed and surFini is
                // skipped.
                if (suggestions == null) {
                    rafraichirLectureSms()
                    return@launch
                }
                _lectureSms.value = LectureSmsEtat(
                    true,
                    true,
                    suggestions,
                    graph.lectureSms.prevenir(),
                    graph.boiteSms.peutPrevenir(),
                )
                surFini?.invoke(suggestions)
            }
            // Return here so the refresh below does not run alongside the launched scan.
            return
        }
        rafraichirLectureSms()
    }

    fun actualiserSms(surFini: (String) -> Unit) {
        // Snapshot of the SMS ids shown before the rescan; the summary compares it with the new
        // list. The callback only fires when the scan succeeds, so it never runs if reading is
        // off, not authorized, or returns null.
        val avant = _lectureSms.value.suggestions.map { it.idSms }.toSet()
        scannerSms { apres -> surFini(ActualisationSms.bilan(avant, apres)) }
    }

    fun ignorerSuggestionSms(idSms: Long) {
        // Marked as handled in lectureSms as well as removed from the visible list.
        graph.lectureSms.marquerTraite(idSms)
        _lectureSms.value = _lectureSms.value.copy(
            suggestions = _lectureSms.value.suggestions.filter { it.idSms != idSms },
        )
    }

    /** Prépare un brouillon de saisie à partir d'une suggestion SMS. */
    fun rangerSuggestionSms(s: FluxSms.SuggestionSms) {
        val proposition = s.proposition
        // RETRAIT and DEPOT are only flagged; every nature other than ENTREE becomes a SORTIE.
        val retraitOuDepot = proposition.nature == NatureSms.RETRAIT || proposition.nature == NatureSms.DEPOT
        val pays = graph.pays.lire()
        // Correspondant reconnu par son numéro parmi les personnes non supprimées
        val personne = proposition.correspondantNumero?.let { numero ->
            personnes.value.firstOrNull {
                // Numbers are compared in international form for the stored country, and
                // soft-deleted people are ignored. With duplicates the first match wins.
                it.supprimeLe == null && Numeros.international(it.telephone, pays) == numero
            }
        }
        _draft.value = DraftSaisie(
            type = typeAutorise(
                if (proposition.nature == NatureSms.ENTREE) TypeOperation.ENTREE else TypeOperation.SORTIE
            ),
            montantBrut = proposition.montantFrancs.toString(),
            libelle = if (personne == null) proposition.correspondantNom ?: "" else "",
            personneId = personne?.id,
            personneNom = personne?.nom,
            date = versDateLocale(s.recuLe),
            smsRetraitOuDepot = retraitOuDepot,
            depuisSmsId = s.idSms,
        )
    }

    fun oublierLaReprise() {
        _venteReprise.value = null
    }

    fun majRayonVente(id: String?) {
        _rayonVente.value = id
    }

    fun choisirFenetreVentes(fenetre: FenetreVentes) {
        _fenetreVentes.value = fenetre
        // A fixed window replaces any custom date range. Choosing a range leaves the window as it
        // is.
        _plageVentes.value = null
    }

    fun choisirPlageVentes(debut: LocalDate, fin: LocalDate) {
        _plageVentes.value = PlageDates.de(debut, fin)
    }

    fun chercherVentes(requete: String) {
        _rechercheVentes.value = requete
    }

    /** Affiche toutes les ventes filtrées sur le nom du client. */
    fun voirAchatsClient(nom: String) {
        // Clears window and range so no earlier date filter hides this client's purchases.
        _fenetreVentes.value = FenetreVentes.TOUT
        _plageVentes.value = null
        _rechercheVentes.value = nom
    }

    fun majRechercheClients(q: String) {
        _rechercheClients.value = q
    }

    fun majFiltreClients(f: FiltreClient) {
        _filtreClients.value = f
    }

    fun majTriClients(t: TriClient) {
        _triClients.value = t
    }

    fun ouvrirClient(personneId: String) {
        _clientOuvert.value = personneId
    }

    fun fermerClient() {
        _clientOuvert.value = null
    }

    /**
     * Excludes soft-deleted operations, newest first.
     */
    fun operationsDePersonne(id: String): List<Operation> =
        operationsVues.value
            .filter { it.personneId == id && it.supprimeLe == null }
            .sortedByDescending { it.creeLe }

    fun ajouterPersonne(nom: String, telephone: String): Boolean {
        val propre = nom.trim()
        // A blank name or one already taken is refused. True is returned before the save, which
        // runs asynchronously.
        if (propre.isEmpty() || Clients.existant(personnesVues.value, propre) != null) return false
        // Timestamp and id are taken at call time, not when the launched write runs.
        val now = maintenant()
        val id = nouvelId()
        viewModelScope.launch {
            graph.personnes.ajouter(
                Personne(
                    id,
                    propre,
                    now,
                    now,
                    telephone = telephone.trim().ifBlank { null },
                    activite = _activite.value,
                )
            )
            marquerNeuves(id)
        }
        return true
    }

    /** Crée le client, ou met à jour celui qui porte déjà ce nom. */
    fun creerClient(nom: String, telephone: String): Boolean {
        val propre = nom.trim()
        if (propre.isEmpty()) return false
        val tel = telephone.trim().ifBlank { null }
        val existant = Clients.existant(personnes.value, propre)
        val now = maintenant()
        viewModelScope.launch {
            // An existing name is updated rather than duplicated, and true is still returned.
            if (existant != null) {
                graph.personnes.ajouter(
                    existant.copy(telephone = tel ?: existant.telephone, modifieLe = now)
                )
                marquerNeuves(existant.id)
            } else {
                val id = nouvelId()
                graph.personnes.ajouter(
                    Personne(id, propre, now, now, telephone = tel, activite = _activite.value)
                )
                marquerNeuves(id)
            }
        }
        return true
    }

    fun modifierClient(personneId: String, nom: String, telephone: String): Boolean {
        // Refused without the right to manage clients.
        if (!peutGererClients()) return false
        val p = personnes.value.firstOrNull { it.id == personneId } ?: return false
        val propre = nom.trim()
        if (propre.isEmpty()) return false
        // Le nouveau nom ne doit pas appartenir à un autre client
        val homonyme = Clients.existant(personnes.value, propre)
        // Keeping the client's own name passes; only another client's name is refused.
        if (homonyme != null && homonyme.id != personneId) return false
        val now = maintenant()
        viewModelScope.launch {
            graph.personnes.ajouter(
                p.copy(nom = propre, modifieLe = now, telephone = telephone.trim().ifBlank { null })
            )
            marquerNeuves(p.id)
        }
        return true
    }
}
