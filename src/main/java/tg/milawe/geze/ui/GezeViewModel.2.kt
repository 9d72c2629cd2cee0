package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.QrGeze
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.SaCaisse
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.maintenant

@OptIn(ExperimentalCoroutinesApi::class)
class GezeViewModel(private val graph: Graphe) : ViewModel() {

    private companion object

    /** Calcule le flux hors du fil principal. */
    private fun <T> Flow<T>.horsDuFil(): Flow<T> = flowOn(Dispatchers.Default)

    /** Les réglages tels qu'enregistrés. */
    val reglages: StateFlow<Reglages?> = graph.reglages.observer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Les comptes enregistrés. */
    private val comptes: StateFlow<List<Compte>> = graph.comptes.observer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Ce qui est revenu du serveur, à dire à l'écran. */
    val ceQuiEstRevenu: StateFlow<String?> = graph.remontee.place
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** L'activité en cours. */
    private val _activite = MutableStateFlow<Activite?>(null)
    /**
     * Exposes the activity read-only. Only this class writes _activite.
     */
    val activite: StateFlow<Activite?> = _activite

    /** Les comptes de l'activité en cours. */
    private val comptesVus: StateFlow<List<Compte>> =
        combine(comptes, _activite) { cs, a ->
            if (a == null) emptyList() else cs.filter { it.activiteId == a.id }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les opérations de l'activité en cours. */
    private val operationsVues: StateFlow<List<Operation>> = _activite.flatMapLatest { a ->
        if (a == null) flowOf(emptyList())
        else graph.operations.observerEntrantesEtSortantes(a.id)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les ventes de l'activité en cours, annulées exclues. */
    private val ventes: StateFlow<List<Vente>> = _activite.flatMapLatest { a ->
        if (a == null) flowOf(emptyList())
        else graph.ventes.observerNonAnnulees(a.id)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** La clientèle, et les catégories entre lesquelles on la classe. */
    val personnes: StateFlow<List<Personne>> = graph.personnes.observer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Holds archived categories too. Only categoriesVues filters them out.
     */
    val categories: StateFlow<List<Categorie>> = graph.categories.observer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** La clientèle montrée pour l'activité en cours. */
    val personnesVues: StateFlow<List<Personne>> =
        combine(personnes, activite, ::Pair)
            .map { (p, a) -> if (a == null) emptyList() else p.filter { !it.archive } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les catégories montrées pour l'activité en cours. */
    val categoriesVues: StateFlow<List<Categorie>> =
        combine(categories, activite) { c, a ->
            if (a == null) emptyList() else c.filter { !it.archive }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Le catalogue. */
    private val articles: StateFlow<List<Article>> = graph.articles.observer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les ajustements de stock. */
    val ajustementsStock: StateFlow<List<AjustementStock>> =
        graph.ventes.observerAjustements()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /** Les prestations de la caisse. */
    val servicesCaisse: StateFlow<List<ServiceCaisse>> =
        graph.servicesCaisse.observer()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Le journal, vivant. Plusieurs étages de `combine` parce qu'un `combine` typé ne lit
     *  que cinq flux d'un coup et que le journal en a davantage. */
    val journal: StateFlow<JournalEtat> by lazy {
        // Declared lazy because it combines lignesVente, equipe, passagesVus and typesEnginVus,
        // which are declared further down. Property initializers run in declaration order, so
        // building this eagerly would read those fields before they are set. The first access
        // happens after construction, when every source exists.
        combine(
            combine(
                combine(
                    ventes, graph.ventes.observerAnnulees(),
                    { v, a -> v to a },
                ),
                combine(
                    lignesVente, graph.ventes.observerLignesDesAnnulees(),
                    { l, a -> l to a },
                ),
                operationsVues,
                { (v, a), (l, la), ops -> JournalSourcesCaisse(v, a, l, la, ops) },
            ),
            combine(
                ajustementsStock,
                combine(
                    servicesCaisse, comptesVus,
                    { servs, cs -> servs to cs },
                ),
                articles,
                { adj, (servs, cs), arts -> JournalSourcesStock(adj, servs, cs, arts) },
            ),
            equipe,
            reglages,
            combine(passagesVus, typesEnginVus, _activite,
                { p, t, a -> Triple(p, t, a) }),
            { caisse, stock, eq, reg, (passs, ty, a) ->
                journalEtat(caisse, stock, eq, reg, passs, ty, a)
            },
        ).horsDuFil().stateIn(viewModelScope, SharingStarted.Eagerly, JournalEtat())
    }

    /** Les lignes de vente de l'activité en cours, annulées exclues. */
    private val lignesVente: StateFlow<List<LigneVente>> = _activite.flatMapLatest { a ->
        if (a == null) flowOf(emptyList())
        else graph.ventes.observerLignesNonAnnulees(a.id)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Tous les opérateurs enregistrés. */
    private val operateurs: StateFlow<List<Operateur>> = graph.operateurs.observerTous()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** L'équipe qui sert, dans son ordre. */
    val equipe: StateFlow<List<Operateur>> = operateurs
        .map { l -> Equipe.poses(l).sortedBy { it.rang } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** L'opérateur qui tient le poste. */
    private val _posteId = MutableStateFlow(graph.poste.idCourant)
    /** Le titulaire de la place, si ce dispositif est le poste d'une personne. */
    private val _titulaire = MutableStateFlow(graph.remontee.titulaire)

    /**
     * Null when no stored operator has the post id, for example when the post is not held.
     */
    val enPoste: StateFlow<Operateur?> =
        combine(operateurs, _posteId) { ops, id -> ops.firstOrNull { it.id == id } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Rights follow enPoste, so they change as soon as the post changes hands or the operator list
     * changes.
     */
    val droits: StateFlow<Set<Droit>> = enPoste
        .map { Equipe.droitsDe(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Recomputed whenever the team or the post holder changes.
     */
    val porteDuPoste: StateFlow<Equipe.PorteDuPoste?> =
        combine(equipe, _posteId) { eq, id -> Equipe.porteDuPoste(eq, id) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val titulaireFiche: StateFlow<Operateur?> =
        combine(operateurs, _titulaire) { ops, id -> ops.firstOrNull { it.id == id } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null when Equipe.patron finds no boss in the list.
     */
    val prenomDuPatron: StateFlow<String?> = operateurs
        .map { l -> Equipe.patron(l)?.prenom }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _posteDepuis = MutableStateFlow(graph.poste.depuis)
    private val _compteAffiche = MutableStateFlow<String?>(null)
    private val _comptoirFerme = MutableStateFlow(graph.poste.ferme)

    /** Les passages de l'activité en cours. */
    private val passagesVus: StateFlow<List<Passage>> = _activite.flatMapLatest { a ->
        if (a == null) flowOf(emptyList())
        else graph.passages.observer(a.id)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Not filtered by activity, unlike passagesVus.
     */
    private val typesEnginVus: StateFlow<List<TypeEngin>> = graph.typesEngin.observer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Vrai si ce dispositif est le poste d'une personne. */
    fun estLePosteDUnePersonne() = _titulaire.value != null

    /** Enregistre le code que le titulaire se donne, puis lui ouvre le poste. Rend `false`
     *  si le titulaire n'est pas dans l'équipe, n'a pas le droit de poser un code, ou si le
     *  code n'est pas valide. */
    fun choisirMonCode(code: String): Boolean {
        // Each check returns false before anything is written, so a refusal changes neither the
        // operator nor the post.
        val id = _titulaire.value ?: return false
        val op = equipe.value.firstOrNull { it.id == id } ?: return false
        if (!Equipe.peutPoserUnCode(op)) return false
        if (!Equipe.codeValide(code)) return false
        val sel = CodesOperateur.genererSel()
        // Each code gets a fresh salt. The salt and the round count (10000) are stored with the
        // hash so the same hashing can be repeated to check a code later.
        val modifie = op.copy(
            codeHache = CodesOperateur.hacher(code, sel, 10000),
            sel = sel,
            rounds = 10000,
        )
        // The hashed code is saved in the background. The post opens below without waiting for
        // that write to finish.
        viewModelScope.launch {
            graph.operateurs.modifier(modifie)
        }
        // Written with its full package name because the local val on this line has the same name
        // as the function.
        val maintenant = tg.milawe.geze.domain.maintenant()
        // The post holder, its start time and the open counter are stored before the state flows
        // are updated, so the same state is read back from graph.poste next time.
        graph.poste.ecrire(id, maintenant)
        graph.poste.ecrireFerme(false)
        _comptoirFerme.value = false
        // Le poste change de main : on ferme le ticket de celui qui part.
        if (_posteId.value != id) fermerLeTicketDuPosteQuiPart()
        // The id is replaced only after the comparison above, so the ticket is closed only when
        // the post really changes hands.
        _posteId.value = id
        _posteDepuis.value = maintenant
        assurerSaCaisse()
        return true
    }

    /** Met le titulaire dans la caisse que [SaCaisse] décide pour lui. */
    private fun assurerSaCaisse() {
        val id = _titulaire.value ?: return
        viewModelScope.launch {
            // Un échec ici est ignoré : la caisse reste telle qu'elle était.
            runCatching {
                // first() reads one list straight from storage. The result does not depend on
                // whether the eager operateurs flow has emitted yet, and the titular holder is
                // looked up among all operators, not only the team.
                val titulaire = graph.operateurs.observerTous().first().firstOrNull { it.id == id }
                val aujourdhui = _activite.value
                val comptes = graph.comptes
                val caisse = when (val geste = SaCaisse.decider(
                    comptes.tousMemeArchives(), titulaire, aujourdhui, maintenant(),
                )) {
                    // With nothing to do, the activity, the settings and the shown account are
                    // left untouched.
                    SaCaisse.Geste.Rien -> return@runCatching
                    is SaCaisse.Geste.Choisir -> geste.compteId
                    is SaCaisse.Geste.Creer -> {
                        // The new account is stored before its id is written into the activity and
                        // the default-account setting.
                        comptes.ajouter(geste.compte)
                        geste.compte.id
                    }
                }
                graph.activite.ecrireCompte(aujourdhui, caisse)
                graph.reglages.majCompteParDefaut(caisse)
                _compteAffiche.value = caisse
            }
        }
    }

    // -- Entrer par une invitation -----------------------------------------------------------

    /** Lit le QR d'une place et rejoint la boutique qu'il désigne. Sans adresse dans le QR,
     *  on reprend celle de l'appairage actif. Rend le message à montrer, ou `null` si la
     *  boutique est rejointe. */
    fun rescannerMaPlace(texte: String): String? {
        // Any text that is not read as an invitation, including other QR kinds, gives this
        // message.
        val invitation = QrGeze.lire(texte) as? QrGeze.Lecture.Invitation
            ?: return "Ce n'est pas le QR d'une place. Demandez \u00e0 ${prenomDuPatron.value}" +
                " d'ouvrir une place pour vous."
        // The QR's own address wins. The active pairing's address is used only when the QR has
        // none, and with neither, the scan is refused.
        val adresse = invitation.adresse
            ?: graph.remontee.appairage()?.adresse
            ?: return "Ce QR ne dit pas quel serveur appeler. Demandez-en un nouveau."
        // Returns null right after the join is requested, with no message for the screen.
        rejoindreBoutique(adresse, invitation.defi)
        return null
    }
}
