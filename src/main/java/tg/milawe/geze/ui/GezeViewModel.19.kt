package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.BilanComptes
import tg.milawe.geze.domain.Bilans
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Categories
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FicheCategorie
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.FichesCategories
import tg.milawe.geze.domain.FichesPersonnes
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.domain.Packs
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.RappelDuSoir
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.VisageDuSoir
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel : ViewModel() {

    private var sortieArrierePlan: Long? = null

    private val graph = Graphe.creer()

    /**
     * Eager sharing keeps each flow's value current without subscribers, so the synchronous
     * methods below can read it. Until the first emission, these hold their defaults, such as an
     * empty list.
     */
    val reglages: StateFlow<Reglages> = graph.reglages.reglages
        .stateIn(viewModelScope, SharingStarted.Eagerly, Reglages())
    private val operations: StateFlow<List<Operation>> = graph.depots.operations
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Every per-person, balance, account-sheet and category view is built on this session-filtered
     * list. The packs flow and retirerPack read the unfiltered operations instead.
     */
    private val operationsVues = filtreLaVue(operations, graph.sessions.montantsVisibles())
    private val categories: StateFlow<List<Categorie>> = graph.depots.categories.actives()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _revelerComptes = MutableStateFlow(graph.sessions.comptesVisibles())
    // null : aucun choix fait pendant la session en cours.
    private val _choixMontantsSession = MutableStateFlow<Boolean?>(graph.sessions.montantsVisiblesAuChoix())

    val packs: StateFlow<List<EtatPack>> = combine(
        graph.depots.categories.actives(), graph.depots.operations, graph.depots.packs.packs,
    ) { cats, ops, actifs -> Packs.etats(cats, Packs.utilisesPar(ops), actifs) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _verrouActif = MutableStateFlow(graph.verrou.active)
    val verrouActif: StateFlow<Boolean> = _verrouActif
    private val _bilansActifs = MutableStateFlow(graph.bilans.actifs())
    val bilansActifs: StateFlow<Set<RythmeBilan>> = _bilansActifs

    private val _verrouille = MutableStateFlow(graph.verrou.faudraitVerrouiller(maintenant()))
    val verrouille: StateFlow<Boolean> = _verrouille

    private val _rechPersonnes = MutableStateFlow("")
    val rechPersonnes: StateFlow<String> = _rechPersonnes
    val personnesFiches: StateFlow<List<FichePersonne>> = combine(operationsVues, _rechPersonnes) { ops, rech ->
        FichesPersonnes.fiches(ops, rech)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val comptesBilan: StateFlow<BilanComptes> = operationsVues
        .map { BilanComptes.de(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, BilanComptes.de(emptyList()))
    val restesAPercevoir: StateFlow<Map<String, Long>> = operationsVues
        .map { BilanComptes.restesAPercevoir(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    private val _compteOuvertId = MutableStateFlow<String?>(null)
    val ficheCompte: StateFlow<FicheCompte?> = combine(_compteOuvertId, operationsVues) { id, ops ->
        id?.let { FicheCompte.de(it, ops) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _rechCategories = MutableStateFlow("")
    val rechCategories: StateFlow<String> = _rechCategories
    val categoriesFiches: StateFlow<List<FicheCategorie>> = combine(
        categories, operationsVues, _rechCategories,
    ) { cats, ops, rech -> FichesCategories.fiches(cats, ops, rech) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val categoriesArchivees: StateFlow<List<Categorie>> = graph.depots.categories.archivees()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val operationsVisibles: StateFlow<List<Operation>> get() = operationsVues

    fun changerDevise(devise: Devise) {
        viewModelScope.launch { graph.reglages.majDevise(devise) }
    }

    fun activerPack(pack: PackActivite) {
        // Decided from the current snapshot on the calling thread. Only the writes run in the
        // coroutine.
        val aCreer = Packs.aCreer(pack, categories.value)
        if (aCreer.isEmpty()) return
        // One timestamp for the whole batch, so every created category gets the same creeLe and
        // majLe.
        val maintenant = maintenant()
        viewModelScope.launch {
            aCreer.forEach { graph.categories.ajouter(it.copy(creeLe = maintenant, majLe = maintenant)) }
        }
    }

    fun retirerPack(pack: PackActivite) {
        // Uses all operations, not only the visible ones, so a pack category still in use is
        // judged as such.
        val aRetirer = Packs.aRetirer(pack, categories.value, operations.value)
        if (aRetirer.isEmpty()) return
        val maintenant = maintenant()
        viewModelScope.launch {
            aRetirer.forEach { graph.categories.archiver(it.id, maintenant) }
        }
    }

    /** Vrai quand aucun bilan n'est dû ce jour-là, ou que le bilan dû resterait silencieux. */
    @OptIn(ExperimentalTime::class)
    fun bilanDuSoirSeTait(maintenantMillis: Long): Boolean {
        val actifs = _bilansActifs.value
        val zone = TimeZone.currentSystemDefault()
        val date = Instant.fromEpochMilliseconds(maintenantMillis).toLocalDateTime(zone).date
        // With no report due on that local date, the evening stays silent.
        val bilan = Bilans.aEnvoyerLe(date, actifs) ?: return true
        val vues = operationsVues.value
        val fenetre = Bilans.dansLaFenetre(bilan, vues, date, zone)
        return RappelDuSoir.visageDuSoir(bilan, fenetre, vues, maintenantMillis, zone) == VisageDuSoir.SILENCE
    }

    fun activerBilan(rythme: RythmeBilan, actif: Boolean) {
        graph.bilans.definirActif(rythme, actif)
        // Re-read from storage rather than set from the argument, so the flow mirrors what was
        // actually saved.
        _bilansActifs.value = graph.bilans.actifs()
        // The evening reminder is rescheduled or cancelled depending on whether any report rhythm
        // remains active.
        graph.planRappelSoir.appliquer(graph.bilans.auMoinsUn())
    }

    fun verrouTelephoneDisponible(): Boolean = graph.verrou.verrouTelephoneDisponible()

    fun licenceDisponible(): Boolean = graph.licence.disponible()

    fun lectureSmsDisponible(): Boolean = graph.lectureSms.disponible()

    fun capturesBloquees(): Boolean = graph.verrou.capturesBloquees()

    fun chercherPersonne(t: String) {
        _rechPersonnes.value = t
    }

    fun ouvrirFicheCompte(id: String) {
        _compteOuvertId.value = id
    }

    fun fermerFicheCompte() {
        _compteOuvertId.value = null
    }

    fun chercherCategorie(t: String) {
        _rechCategories.value = t
    }

    /** Renvoie le nom de la catégorie qui porte déjà ce nom, sinon null. */
    fun renommerCategorie(id: String, nom: String): String? {
        val propre = nom.trim()
        // A blank name writes nothing and returns null, just like a successful rename.
        if (propre.isEmpty()) return null
        // On a name clash nothing is written and the clashing category's name is returned.
        FichesCategories.conflit(categories.value, id, propre)?.let { return it.nom }
        // An unknown or archived id writes nothing and returns null.
        val actuelle = categories.value.firstOrNull { it.id == id } ?: return null
        viewModelScope.launch {
            graph.categories.ajouter(actuelle.copy(nom = propre, majLe = maintenant()))
        }
        return null
    }

    /** Renvoie le nom de la catégorie existante du même nom, sinon null. */
    fun creerCategorie(nom: String, pour: PourFlux = PourFlux.TOUS): String? {
        val propre = nom.trim()
        if (propre.isEmpty()) return null
        // The same rule applies here: a clash returns the existing name, and a blank name writes
        // nothing and returns null.
        Categories.existante(categories.value, propre)?.let { return it.nom }
        val now = maintenant()
        viewModelScope.launch {
            graph.categories.ajouter(Categorie(nouvelId(), propre, "tag", pour, now, now))
        }
        return null
    }

    fun reactiverCategorie(id: String) {
        val c = categoriesArchivees.value.firstOrNull { it.id == id } ?: return
        viewModelScope.launch {
            // Saving with archiveeLe cleared is what moves the category back among the active
            // ones.
            graph.categories.ajouter(c.copy(majLe = maintenant(), archiveeLe = null))
        }
    }

    fun archiverCategorie(id: String) {
        viewModelScope.launch { graph.categories.archiver(id, maintenant()) }
    }

    fun cliquerUneTouche() {
        graph.sonConfirmation.touche()
    }

    fun chiffresDansLaNotification(): Boolean = graph.bilans.chiffresDansLaNotification()

    fun activerVerrou(actif: Boolean, maintenant: Long) {
        graph.verrou.definirActif(actif)
        _verrouActif.value = actif
        // Enabling does not lock at once. It records now as the departure time that the lock check
        // measures from.
        if (actif) {
            sortieArrierePlan = maintenant
            return
        }
        // Disabling also lifts any current lock.
        _verrouille.value = false
    }

    /**
     * Called when the app leaves the foreground. The departure time feeds the later lock check.
     */
    fun noterSortie(maintenant: Long) {
        sortieArrierePlan = maintenant
        // The checkpoint runs on the fond dispatcher, off the caller's thread.
        viewModelScope.launch(fond) { graph.checkpointWal() }
        _revelerComptes.value = true
        // Null here means no amounts choice has been made in the session that starts next.
        _choixMontantsSession.value = null
    }

    fun deverrouille() {
        _verrouille.value = false
    }

}
