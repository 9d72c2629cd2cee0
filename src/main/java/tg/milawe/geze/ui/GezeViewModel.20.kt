package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import tg.milawe.geze.depots.Contenu
import tg.milawe.geze.depots.fond
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.SauvegardeAutoDepot
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.ColonneExport
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.ExportCsv
import tg.milawe.geze.domain.ExportXlsx
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.RythmeSauvegarde
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Verrou
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant

/**
 * Every source is collected eagerly, so the export and backup functions can read `.value` at once
 * without suspending. Until a source first emits, it reads as an empty list, or as `null` for the
 * settings.
 */
class GezeViewModel(
    private val graph: Graphe,
) : ViewModel() {

    /** Heure d'entrée en arrière-plan (epochMillis), pour le verrouillage auto. */
    private var sortieArrierePlan: Long? = null

    private val reglages: StateFlow<Reglages?> = graph.reglages.reglages.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    private val operations: StateFlow<List<Operation>> = graph.operations.operations
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Exports and the backup join this list with `archives`, so names on archived accounts are
     * never lost.
     */
    private val comptes: StateFlow<List<Compte>> = graph.comptes.comptes()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val archives: StateFlow<List<Compte>> = graph.comptes.archives
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val dettes: StateFlow<List<Dette>> = graph.dettes.dettes
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Activité courante de la session.
    private val _activite = MutableStateFlow(Activite.PERSONNELLE)

    /**
     * This recomputes whenever the operations or the activity change. The Operations screen
     * exports read the filtered result.
     */
    private val operationsVues: StateFlow<List<Operation>> = combine(operations, _activite) { ops, activite ->
        graph.operations.paraActivite(ops, activite)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val ventes: StateFlow<List<Vente>> = graph.ventes.ventes
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val personnes: StateFlow<List<Personne>> = graph.tiers.clients
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val categories: StateFlow<List<Categorie>> = graph.tiers.categories
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val articles: StateFlow<List<Article>> = graph.articles.actifs
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val rayons: StateFlow<List<Rayon>> = graph.articles.rayons
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val ajustementsStock: StateFlow<List<AjustementStock>> = graph.stocks.tousAjustements
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val servicesCaisse: StateFlow<List<ServiceCaisse>> = graph.tiers.servicesCaisse
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val lignesVente: StateFlow<List<LigneVente>> = graph.ventes.lignes
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Opérateurs actifs, et les archivés.
    private val operateurs: StateFlow<List<Operateur>> = graph.operateurs.actifs(topologie.centreComptoir)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val operateursArchives: StateFlow<List<Operateur>> = graph.tiers.operateursArchives
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Identité du poste — `null` quand le comptoir est fermé.
    private val _posteId = MutableStateFlow<String?>(null)
    private val typesEngin: StateFlow<List<TypeEngin>> = graph.tiers.typesEngin
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val passages: StateFlow<List<Passage>> = graph.tiers.passages
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Objectifs partagés et leurs versements.
    private val objectifs: StateFlow<List<Objectif>> = graph.tiers.objectifs
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val versements: StateFlow<List<Versement>> = graph.tiers.versements
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Locking is enabled by default, and the screen starts unlocked.
     */
    private val _verrouActif = MutableStateFlow(true)

    private val _verrouille = MutableStateFlow(false)

    /**
     * This holds the defaults (weekly, no folder) until the first refresh reads the repository.
     */
    private val _sauvegardeAuto = MutableStateFlow(SauvegardeAutoEtat())
    val sauvegardeAuto: StateFlow<SauvegardeAutoEtat> = _sauvegardeAuto.asStateFlow()

    /**
     * The search receives the raw operations flow, not `operationsVues`, so the current activity
     * does not filter its input here. The Excel export of the search also takes the accounts of
     * every activity.
     */
    private val historique: StateFlow<HistoriqueEtat> = GezeRecherche(
        operations = graph.operations.operations,
        vLignes = graph.ventes.lignes,
        comptes = comptes,
        archives = archives,
        personnes = personnes,
        categories = categories,
        typesFlux = graph.tiers.typesFlux,
        fichiers = graph.fichiers,
        maintenant = { maintenant() },
        zone = { zoneLocale() },
    ).etat.stateIn(viewModelScope, SharingStarted.Eagerly, HistoriqueEtat())

    /** Au retour au premier plan : verrouille, et ferme le comptoir, si l'absence a trop duré. */
    fun auRetourAuPremierPlan(maintenant: Long) {
        // Both checks read the same `sortieArrierePlan`, so a long absence can lock the screen and
        // also close the counter on one return.
        if (Verrou.doitVerrouiller(_verrouActif.value, sortieArrierePlan, maintenant)) {
            _verrouille.value = true
        }
        // Le comptoir ouvert se ferme aussi après une trop longue absence.
        if (Equipe.doitFermerLeComptoir(
                comptoirOuvert = _posteId.value != null,
                sortieArrierePlan = sortieArrierePlan,
                maintenantMillis = maintenant,
            )
        ) {
            // The counter counts as open exactly when `_posteId` holds a value.
            fermerComptoir()
        }
    }

    /** Les opérations de l'écran Opérations, exportables en CSV. */
    fun genererCsv(): String = csvDe(operationsVues.value, avecSoldesDeDepart = true)

    /** Les résultats de la recherche en cours, exportables en CSV. */
    fun genererCsvRecherche(): String = csvDe(historique.value.groupes.flatMap { it.operations }, false)

    /**
     * Les résultats de la recherche en cours en classeur Excel, avec le net de la
     * sélection, sur les colonnes choisies.
     */
    fun genererXlsxRecherche(colonnes: Set<ColonneExport> = ColonneExport.entries.toSet()): ByteArray {
        // A blank period label becomes "toutes dates", so the title never ends with a bare dash.
        val periode = historique.value.libellePeriode.takeIf { it.isNotBlank() } ?: "toutes dates"
        // Starting balances are left out because a search selection is only a subset of the
        // operations.
        return ExportXlsx.generer(
            titre = "Sélection Gézé — $periode",
            devise = deviseCourante(),
            lignes = ExportCsv.lignes(
                operations = historique.value.groupes.flatMap { it.operations },
                comptes = comptes.value + archives.value,
                categories = categories.value.associate { it.id to it.nom },
                personnes = personnes.value.associate { it.id to it.nom },
                zone = { epoch ->
                    Instant.fromEpochMilliseconds(epoch).toLocalDateTime(TimeZone.currentSystemDefault())
                },
                avecSoldesDeDepart = false,
            ),
            libelleNet = "Net de la sélection",
            colonnes = colonnes,
        )
    }

    /**
     * `LocalDate` prints as year-month-day, so file names sort in date order.
     */
    fun nomFichierXlsxRecherche(aujourdHui: LocalDate = aujourdHui()): String =
        "geze-selection-$aujourdHui.xlsx"

    /**
     * If the settings have not loaded yet, the currency falls back to XOF. Only the accounts of
     * the current activity are given, but that includes archived ones.
     */
    private fun csvDe(ops: List<Operation>, avecSoldesDeDepart: Boolean): String =
        ExportCsv.generer(
            operations = ops,
            comptes = comptesDeLActivite(),
            categories = categories.value.associate { it.id to it.nom },
            personnes = personnes.value.associate { it.id to it.nom },
            devise = reglages.value?.devise ?: Devise.XOF,
            // L'heure, dans le fuseau du téléphone.
            zone = { epoch ->
                Instant.fromEpochMilliseconds(epoch).toLocalDateTime(TimeZone.currentSystemDefault())
            },
            avecSoldesDeDepart = avecSoldesDeDepart,
        )

    // Les comptes, actifs et archivés, de l'activité courante.
    private fun comptesDeLActivite(): List<tg.milawe.geze.domain.Compte> =
        Separation.comptesDe(comptes.value + archives.value, _activite.value)

    /** Nom suggéré pour le fichier CSV. */
    fun nomFichierCsv(aujourdHui: LocalDate = aujourdHui()): String =
        "geze-$aujourdHui.csv"

    /**
     * Les opérations de l'écran Opérations en classeur Excel, avec les mêmes données
     * que le CSV.
     */
    fun genererXlsx(): ByteArray = ExportXlsx.generer(
        titre = "${graph.profil.lireNom().takeIf { it.isNotBlank() } ?: "Mes opérations"} · Gézé",
        devise = reglages.value?.devise ?: Devise.XOF,
        lignes = ExportCsv.lignes(
            operations = operationsVues.value,
            comptes = comptesDeLActivite(),
            categories = categories.value.associate { it.id to it.nom },
            personnes = personnes.value.associate { it.id to it.nom },
            zone = { epoch ->
                Instant.fromEpochMilliseconds(epoch).toLocalDateTime(TimeZone.currentSystemDefault())
            },
        ),
    )

    /** Nom suggéré du classeur. */
    fun nomFichierXlsx(aujourdHui: LocalDate = aujourdHui()): String =
        "geze-$aujourdHui.xlsx"

    fun nomFichierRecherche(aujourdHui: LocalDate = aujourdHui()): String =
        "geze-selection-$aujourdHui.csv"

    /** Le nombre d'opérations exportables (écran Opérations), pour dire la portée. */
    fun nbOperationsExport(): Int = operationsVues.value.size
    /**
     * This count comes from the search state, and not from a count of the groups.
     */
    fun nbResultatsRecherche(): Int = historique.value.total

    /** La sauvegarde complète du carnet, en JSON. */
    fun genererSauvegarde(): String = graph.sauvegardeJson.ecrire(
        Contenu(
            devise = deviseCourante(),
            comptoir = graph.profil.lireNom(),
            comptes = comptes.value + archives.value,
            categories = categories.value,
            personnes = personnes.value,
            operations = operations.value,
            dettes = dettes.value,
            articles = articles.value,
            ventesPos = ventes.value,
            lignesVente = lignesVente.value,
            // Les opérateurs archivés sont sauvegardés aussi.
            operateurs = operateurs.value + operateursArchives.value,
            rayons = rayons.value,
            ajustementsStock = ajustementsStock.value,
            servicesCaisse = servicesCaisse.value,
            typesEngin = typesEngin.value,
            passages = passages.value,
            objectifs = objectifs.value,
            versements = versements.value,
            ticketEnTete = graph.boutique.lireNom(),
            ticketSousTitre = graph.boutique.lireSousTitre(),
            ticketPied = graph.boutique.lirePied(),
        ),
        maintenantMillis = maintenant(),
    )

    /**
     * The same year-month-day suffix applies here. Each day gets one name, so a second backup on
     * the same day proposes the same file name.
     */
    fun nomFichierSauvegarde(aujourdHui: LocalDate = aujourdHui()): String =
        "geze-sauvegarde-$aujourdHui.json"

    // --- Sauvegarde automatique ---------------------------------

    // Lecture synchrone : relit le rythme, le dossier choisi et le dernier résultat.
    private fun lireSauvegardeAuto(
        enCours: Boolean = false,
        message: String? = null,
        reussi: Boolean = false,
    ): SauvegardeAutoEtat {
        // This read is synchronous and may run on the main thread. When there is no folder, the
        // name is null and `dossierDistant` is false. A folder with no readable name is shown as
        // "Dossier choisi".
        val depot: SauvegardeAutoDepot = graph.sauvegardeAuto
        val dossier = depot.dossier()
        val rythme = depot.rythme()
        return SauvegardeAutoEtat(
            rythme = rythme,
            dossierNom = dossier
                ?.let { graph.dossierSauvegarde.nomLisible(it) ?: "Dossier choisi" },
            // Un dossier distant hors ligne ne se signale pas comme un dossier local.
            dossierDistant = dossier
                ?.let { graph.dossierSauvegarde.estDistant(it) } ?: false,
            derniereReussite = depot.derniereReussie(),
            dernierEchec = depot.dernierEchec(),
            enCours = enCours,
            message = message,
            succes = reussi,
        )
    }

    /** Relit l'état (après un choix de dossier, une sauvegarde…), sauf pendant une copie. */
    fun rafraichirSauvegardeAuto() {
        // While a copy runs, a refresh would reset `enCours` and erase the pending message. The
        // background job is the only writer of the final state.
        if (_sauvegardeAuto.value.enCours) return
        _sauvegardeAuto.value = lireSauvegardeAuto()
    }

    /**
     * The order matters. The rhythm is stored first, then the plan gets the new rhythm with the
     * stored folder, and then the state is re-read so the screen shows what was persisted.
     */
    fun definirRythmeSauvegarde(rythme: RythmeSauvegarde) {
        graph.sauvegardeAuto.definirRythme(rythme)
        graph.planSauvegardeAuto.appliquer(rythme, graph.sauvegardeAuto.dossier())
        _sauvegardeAuto.value = lireSauvegardeAuto()
    }

    /** Mémorise le dossier choisi via le sélecteur système, et fait la première copie. */
    fun dossierSauvegardeChoisi(uri: String?) {
        // A null uri clears the folder and then reapplies the plan with a null folder. The state
        // is re-read without attempting any copy.
        if (uri == null) {
            // Renoncer à la sauvegarde ôte aussi l'ordonnance.
            graph.sauvegardeAuto.definirDossier(null)
            graph.planSauvegardeAuto.appliquer(graph.sauvegardeAuto.rythme(), null)
            _sauvegardeAuto.value = lireSauvegardeAuto()
            return
        }
        // The folder must be stored first, because `sauvegarderDansLeDossier` reads it back from
        // the repository and returns early if it finds none.
        graph.sauvegardeAuto.definirDossier(uri)
        graph.planSauvegardeAuto.appliquer(graph.sauvegardeAuto.rythme(), uri)
        sauvegarderDansLeDossier()
    }

    /** Copie maintenant le carnet dans le dossier mémorisé, hors du thread principal. */
    fun sauvegarderDansLeDossier() {
        // With no folder stored, nothing happens and the state stays as it was.
        val dossier = graph.sauvegardeAuto.dossier() ?: return
        // `enCours` is set before the launch so that the progress shows at once and
        // `rafraichirSauvegardeAuto` is blocked until the copy ends.
        _sauvegardeAuto.value = lireSauvegardeAuto(enCours = true)
        viewModelScope.launch(fond) {
            // `null` quand la copie a réussi, sinon le message d'erreur.
            val erreur = graph.ecrireUneCopie(dossier, maintenantMillis = maintenant())
            // This runs on `fond`, not the main thread. Writing the `MutableStateFlow` value from
            // there is allowed, and the state is re-read after the copy. `succes` is true only
            // when no error came back.
            _sauvegardeAuto.value = lireSauvegardeAuto(
                enCours = false,
                message = erreur
                    ?: "C'est fait. Votre carnet est sauvegardé dans le dossier.",
                reussi = erreur == null,
            )
        }
    }

}

/**
 * État de la sauvegarde automatique pour l'écran de réglages : le choix
 * du dossier et du rythme, le dernier succès/échec, et la progression pour l'UI.
 */
data class SauvegardeAutoEtat(
    val rythme: RythmeSauvegarde = RythmeSauvegarde.HEBDOMADAIRE,
    val dossierNom: String? = null,
    /** Le dossier choisi est-il à distance ? Change la façon de dire
     *  « hors ligne » — une impasse de connexion, pas un dossier introuvable. */
    val dossierDistant: Boolean = false,
    /** Date (epochMillis) de la dernière copie réussie, ou `null` si jamais. */
    val derniereReussite: Long? = null,
    /** Le dernier échec, ou `null` s'il n'y en a pas. */
    val dernierEchec: String? = null,
    val enCours: Boolean = false,
    val message: String? = null,
    val succes: Boolean = false,
)
