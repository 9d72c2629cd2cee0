package tg.milawe.geze.ui

import android.app.Application
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import java.util.UUID
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.ClientDistant
import tg.milawe.geze.depots.Contenu
import tg.milawe.geze.depots.DemandeEnCours
import tg.milawe.geze.depots.Descente
import tg.milawe.geze.depots.EquipeEnDirect
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.Restauration
import tg.milawe.geze.depots.ResultatAppairage
import tg.milawe.geze.depots.ResultatCompte
import tg.milawe.geze.depots.ResultatComptesGoogle
import tg.milawe.geze.depots.ResultatDedans
import tg.milawe.geze.depots.ResultatDemande
import tg.milawe.geze.depots.ResultatDemandeLicence
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.ResultatEquipe
import tg.milawe.geze.depots.ResultatInvitation
import tg.milawe.geze.depots.ResultatLien
import tg.milawe.geze.depots.ResultatMonCompte
import tg.milawe.geze.depots.ResultatNouveautes
import tg.milawe.geze.depots.ResultatNouvelles
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.depots.ResultatSessionsWeb
import tg.milawe.geze.depots.ResultatSuppression
import tg.milawe.geze.depots.SauvegardeAutoDepot
import tg.milawe.geze.data.SauvegardeJson
import tg.milawe.geze.depots.TourDescente
import tg.milawe.geze.depots.TourRemontee
import tg.milawe.geze.depots.ecrireUneCopie
import tg.milawe.geze.depots.fond

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Activites
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.AlerteStock
import tg.milawe.geze.domain.AlertesVues
import tg.milawe.geze.domain.AnnonceMaj
import tg.milawe.geze.domain.Annonces
import tg.milawe.geze.domain.Appareils
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Articles
import tg.milawe.geze.domain.BilanComptes
import tg.milawe.geze.domain.BilanParking
import tg.milawe.geze.domain.Bilans
import tg.milawe.geze.domain.BrouillonVente
import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.CarnetEnLigne
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.CategorieProposee
import tg.milawe.geze.domain.Categories
import tg.milawe.geze.domain.ChiffresVentes
import tg.milawe.geze.domain.CleLicence
import tg.milawe.geze.domain.CleRendable
import tg.milawe.geze.domain.Clients
import tg.milawe.geze.domain.CloudEspace
import tg.milawe.geze.domain.CodeActivation
import tg.milawe.geze.domain.CodeAppairage
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.ColonneExport
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.CompteLicence
import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.domain.CriteresRecherche
import tg.milawe.geze.domain.DemandeLicenceEnCours
import tg.milawe.geze.domain.DetailClient
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Doublons
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Ecart
import tg.milawe.geze.domain.Echeances
import tg.milawe.geze.domain.EnTeteEmetteur
import tg.milawe.geze.domain.Encaissement
import tg.milawe.geze.domain.EntreeParking
import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.EscPos
import tg.milawe.geze.domain.Essai
import tg.milawe.geze.domain.EtatCompte
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.ExportCsv
import tg.milawe.geze.domain.ExportXlsx
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.FicheCategorie
import tg.milawe.geze.domain.FicheClient
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.FichesCategories
import tg.milawe.geze.domain.FichesPersonnes
import tg.milawe.geze.domain.FiltreClient
import tg.milawe.geze.domain.FluxSms
import tg.milawe.geze.domain.Forfait
import tg.milawe.geze.domain.FormatTicket
import tg.milawe.geze.domain.Horodatage
import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.domain.InvitationPoste
import tg.milawe.geze.domain.JetonGoogle
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.LectureAppairage
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.LigneBrouillon
import tg.milawe.geze.domain.LigneRapport
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.LogoTicket
import tg.milawe.geze.domain.Masquage
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.NatureSms
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Numeros
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.domain.Packs
import tg.milawe.geze.domain.PageDoc
import tg.milawe.geze.domain.Panier
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Pays
import tg.milawe.geze.domain.PeriodeRelevee
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.PrecisionProposee
import tg.milawe.geze.domain.PresetPeriode
import tg.milawe.geze.domain.Prets
import tg.milawe.geze.domain.QrGeze
import tg.milawe.geze.domain.QrTransfert
import tg.milawe.geze.domain.QuiAVendu
import tg.milawe.geze.domain.RappelDuSoir
import tg.milawe.geze.domain.Rapport
import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Rayons
import tg.milawe.geze.domain.Reappro
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.Recuperation
import tg.milawe.geze.domain.RefusAnnulation
import tg.milawe.geze.domain.RefusArrivee
import tg.milawe.geze.domain.RefusCorrection
import tg.milawe.geze.domain.RefusEntree
import tg.milawe.geze.domain.RefusGrace
import tg.milawe.geze.domain.RefusImpression
import tg.milawe.geze.domain.RefusPlace
import tg.milawe.geze.domain.RefusReappro
import tg.milawe.geze.domain.RefusRetour
import tg.milawe.geze.domain.RefusSaisie
import tg.milawe.geze.domain.RefusSortie
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.domain.ReglageRappel
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.ReleveVentes
import tg.milawe.geze.domain.Remontee
import tg.milawe.geze.domain.ReponseDemande
import tg.milawe.geze.domain.ResultatAnnulation
import tg.milawe.geze.domain.ResultatArrivee
import tg.milawe.geze.domain.ResultatCorrection
import tg.milawe.geze.domain.ResultatDepart
import tg.milawe.geze.domain.ResultatEntree
import tg.milawe.geze.domain.ResultatGrace
import tg.milawe.geze.domain.ResultatReappro
import tg.milawe.geze.domain.ResultatRetour
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.Retours
import tg.milawe.geze.domain.RevisionLicence
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.RythmeSauvegarde
import tg.milawe.geze.domain.SaCaisse
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.SourceCompte
import tg.milawe.geze.domain.Stock
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.domain.StyleLigne
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.domain.SuppressionCompte
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TicketParking
import tg.milawe.geze.domain.TicketParkingTexte
import tg.milawe.geze.domain.TicketTexte
import tg.milawe.geze.domain.TitreRapport
import tg.milawe.geze.domain.Transferts
import tg.milawe.geze.domain.TriArticle
import tg.milawe.geze.domain.TriClient
import tg.milawe.geze.domain.TypeCompte
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.TypeRapport
import tg.milawe.geze.domain.UniteLicence
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Sms
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.Verrou
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.domain.VisageDuSoir
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.bandeTest
import tg.milawe.geze.domain.formatPour
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.domain.nouvelId
import tg.milawe.geze.domain.plage
import tg.milawe.geze.domain.plusMois
import tg.milawe.geze.domain.remiseApresPanier
import tg.milawe.geze.domain.remiseDepuisPourcent
import tg.milawe.geze.ui.composants.versionInstallee

/**
 * Le cerveau. État en mémoire exposé à l'écran sous forme de StateFlow.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class GezeViewModel(internal val graph: Graphe) : ViewModel() {

    private var extinction: Job? = null

    /** Le secret de l'invitation en cours. */
    private var secretInvitation: String? = null

    /** Le sondage de l'invitation en cours ; en ouvrir une autre l'annule. */
    private var sondeInvitation: Job? = null

    /** Partage actif seulement tant qu'un écran observe. */
    private val SEULEMENT_A_L_ECRAN = SharingStarted.WhileSubscribed(5_000)

    /** Les réglages tels qu'enregistrés. */
    val reglages: StateFlow<Reglages?> = graph.reglages.observer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Eagerly keeps these values filled from the store with no UI subscriber, because
     * rejoindreBoutique reads .value directly to judge the phone's previous contents.
     */
    private val operations: StateFlow<List<Operation>> =
        graph.operations.observerToutes().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les comptes enregistrés. */
    private val comptes: StateFlow<List<Compte>> = graph.comptes.observerTous()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Ce qui est revenu du serveur, à dire à l'écran. */
    val ceQuiEstRevenu: StateFlow<String> = combine(comptes, operations) { c, o -> ceQuiEstRevenu(c, o) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    private val archives: StateFlow<List<Compte>> = graph.comptes.observerArchives()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** L'en-cours du patron : ce qui reste dû. */
    private val dettes: StateFlow<List<Dette>> =
        graph.dettes.observerToutes().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    internal val _activite = MutableStateFlow(graph.activite.lire())

    val activite: StateFlow<Activite> = _activite

    /** Les comptes de l'activité en cours. */
    private val comptesVus: StateFlow<List<Compte>> =
        combine(comptes, _activite) { cs, a ->
            comptesVus(cs, a)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Derived from the `operations` StateFlow rather than from the graph, so the upstream is
     * collected once and the raw and filtered lists come from the same emission.
     */
    val operationsVues: StateFlow<List<Operation>> = combine(operations, comptes, archives, _activite) { ops, cs, ar, a -> Separation.visibles(ops, cs + ar, a) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val ventes: StateFlow<List<Vente>> =
        graph.ventes.observerToutes().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val dettesVues: StateFlow<List<Dette>> = combine(dettes, comptes, archives, _activite, ventes) { d, cs, ar, a, v -> Separation.dettesVues(d, cs + ar, a, v) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** La clientèle, et les catégories entre lesquelles on la classe. */
    val personnes: StateFlow<List<Personne>> = graph.personnes.observerToutes()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Holds archived categories too. Only categoriesVues filters them out.
     */
    val categories: StateFlow<List<Categorie>> = graph.categories.observerToutes()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** La clientèle montrée pour l'activité en cours. */
    val personnesVues: StateFlow<List<Personne>> =
        combine(combine(personnes, activite, ::Pair), operationsVues, dettesVues, operations, dettes) { (p, a), ov, dv, o, d ->
            Separation.personnesVues(p, ov, dv, o, d, a)
        }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les catégories montrées pour l'activité en cours. */
    val categoriesVues: StateFlow<List<Categorie>> =
        combine(categories, operationsVues, operations) { c, ov, o ->
            Separation.categoriesVues(c, ov, o)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Le catalogue. */
    private val articles: StateFlow<List<Article>> = graph.articles.observerTous()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    internal val rayons: StateFlow<List<Rayon>> = graph.catalogue.observerRayons()

        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les ajustements de stock. */
    val ajustementsStock: StateFlow<List<AjustementStock>> =
        graph.catalogue.observerAjustements()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Les prestations de la caisse. */
    val servicesCaisse: StateFlow<List<ServiceCaisse>> =
        graph.servicesCaisse.observerTous()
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

    /** Les sources « caisse » du journal : ventes vivantes et annulées, leurs lignes, les opérations. */
    private data class JournalSourcesCaisse(
        val ventes: List<Vente>,
        val annulees: List<Vente>,
        val lignes: List<LigneVente>,
        val lignesAnnulees: List<LigneVente>,
        val operations: List<Operation>,
    )

    /** Les sources « stock » du journal : ajustements, prestations, comptes vus, articles. */
    private data class JournalSourcesStock(
        val ajustements: List<AjustementStock>,
        val services: List<ServiceCaisse>,
        val comptes: List<Compte>,
        val articles: List<Article>,
    )

    /** Tisse le journal puis le réduit à l'activité ; devise des réglages, XOF à défaut. */
    private fun journalEtat(
        caisse: JournalSourcesCaisse,
        stock: JournalSourcesStock,
        equipe: List<Operateur>,
        reglages: Reglages?,
        passages: List<Passage>,
        typesEngin: List<TypeEngin>,
        activite: Activite,
    ): JournalEtat {
        val lignes = tg.milawe.geze.domain.Journal.lignes(
            caisse.ventes + caisse.annulees, caisse.lignes + caisse.lignesAnnulees, caisse.operations,
            stock.ajustements, stock.services, stock.articles, passages = passages, typesEngin = typesEngin,
        )
        return JournalEtat(
            lignes = tg.milawe.geze.domain.Journal.pourActivite(lignes, activite),
            equipe = equipe,
            devise = reglages?.devise ?: Devise.XOF,
            parking = activite == Activite.PARKING,
        )
    }

    private val lignesVente: StateFlow<List<LigneVente>> = graph.ventes.observerLignes()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Tous les opérateurs enregistrés. */
    private val operateurs: StateFlow<List<Operateur>> = graph.operateurs.observerTous()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val operateursArchives: StateFlow<List<Operateur>> = graph.operateurs.observerArchives()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())


    /** L'équipe qui sert, dans son ordre. */
    val equipe: StateFlow<List<Operateur>> = operateurs
        .map { l -> Equipe.actifs(l) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private var sortieArrierePlan: Long? = null

    internal val _posteId = MutableStateFlow<String?>(graph.poste.lireOperateurId())

    /** Identifiant du service et montant compté en attente de passation. */
    private var passationEnAttente: Pair<String, Long>? = null

    /** Le numéro d'appareil, calculé une fois. */
    val numeroAppareil: String by lazy {
        // Computed on first access, then reused.
        graph.licence.numeroAppareil()
    }

    /** Qui fait tourner la caisse en ce moment. Vide = pas encore choisi. */
    private val _titulaire = MutableStateFlow(graph.poste.lireTitulaire().orEmpty())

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
    val droits: StateFlow<Set<Droit>> = combine(operateurs, _posteId, _titulaire) { ops, id, t -> Equipe.droitsDe(id, ops, t.ifEmpty { null }) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Recomputed whenever the team or the post holder changes.
     */
    val porteDuPoste: StateFlow<Equipe.PorteDuPoste?> =
        combine(equipe, _posteId, _titulaire) { eq, id, t -> Equipe.porteDuPoste(t.ifEmpty { null }, eq, id) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val titulaireFiche: StateFlow<Operateur?> =
        combine(operateurs, _titulaire) { ops, id -> ops.firstOrNull { it.id == id } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null when Equipe.patron finds no boss in the list.
     */
    val prenomDuPatron: StateFlow<String?> = operateurs
        .map { l -> Equipe.actifs(l).filter { Equipe.aTousLesDroits(it) }.minByOrNull { it.creeLe }?.nom }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * 0L is the value used whenever no operator holds the post.
     */
    private val _posteDepuis = MutableStateFlow(graph.poste.lireDepuis())

    internal val _compteAffiche = MutableStateFlow<String?>(null)

    private val _comptoirFerme = MutableStateFlow(graph.poste.lireFerme())

    /**
     * Shared eagerly so ticketParkingDe and bilanParking can read `.value` without suspending.
     * Until the repository emits, that value is an empty list.
     */
    internal val passagesVus: StateFlow<List<Passage>> =
        graph.parking.observerPassages().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    internal val typesEnginVus: StateFlow<List<TypeEngin>> =
        graph.parking.observerTypes().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())







    /** L'identifiant du ticket ouvert, s'il y en a un. */
    private val _ticketOuvert = MutableStateFlow<String?>(null)

    /** L'identifiant du retour ouvert, s'il y en a un. */
    private val _retourOuvert = MutableStateFlow<String?>(null)

    /** L'heure de la dernière descente arrivée à jour. */
    private val _aJourLe = MutableStateFlow(0L)

    /** Vrai quand le comptoir a été fermé ; une prise de poste le rouvre. */
    val comptoirFerme: StateFlow<Boolean> = _comptoirFerme.asStateFlow()

    private val _comptoirActif = MutableStateFlow(graph.poste.lireActif())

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

    private val _licence: MutableStateFlow<EtatLicence> = MutableStateFlow(EtatLicence())

    val licence: StateFlow<EtatLicence> = _licence

    /** Le résultat du dernier tour de descente. */
    private val _descente = MutableStateFlow(TourDescente.A_JOUR)

    val descente: StateFlow<TourDescente> = _descente.asStateFlow()

    /** Les identifiants des ventes arrivées par la descente. */
    private val _ventesArrivees = MutableStateFlow<Set<String>>(emptySet())

    val prefixePoste: String?
        get() = graph.remontee.prefixePoste()

    private val _actualisation = MutableStateFlow(false)

    private val _personneVentes = MutableStateFlow<String?>(null)



    private val _monCompte = MutableStateFlow(EtatMonCompteEcran())


    private val _compteLicence = MutableStateFlow(EtatCompteLicence())

    private val _nomGoogle = MutableStateFlow<String?>(null)

    internal val _suivi = MutableStateFlow(lireSuivi())

    private val _nomProfil = MutableStateFlow(graph.profil.lireNom())

    /**
     * L'annonce « une mise à jour est prête ».
     * Non nulle seulement si [Annonces] juge qu'il faut l'annoncer pour la version
     * installée : un appareil à jour ne voit rien.
     */
    private val _annonceMaj = MutableStateFlow<AnnonceMaj?>(null)

    val annonceMaj: StateFlow<AnnonceMaj?> = _annonceMaj

    val suivi: StateFlow<EtatSuivi> = _suivi

    private val _invitation = MutableStateFlow(EtatInvitation())

    val invitation: StateFlow<EtatInvitation> = _invitation

    private val _effacement = MutableStateFlow(EtatEffacement())

    val effacement: StateFlow<EtatEffacement> = _effacement.asStateFlow()

    private val _sessionsWeb = MutableStateFlow(EtatSessionsWeb())

    private val sessionsWeb: StateFlow<EtatSessionsWeb> = _sessionsWeb.asStateFlow()

    // Les comptes Google : attente, puis message de confirmation ou d'erreur.
    private val _comptesGoogle = MutableStateFlow(EtatComptesGoogle())

    private val comptesGoogle: StateFlow<EtatComptesGoogle> = _comptesGoogle.asStateFlow()

    val periode: StateFlow<Periode> get() = _periode

    private val _revelerComptes = MutableStateFlow(false)

    private val _verrouMontants = MutableStateFlow(graph.verrou.verrouMontants())

    val verrouMontants: StateFlow<Boolean> = _verrouMontants.asStateFlow()

    private val _logoBoutique = MutableStateFlow(graph.boutique.aUnLogo())

    private val _logoImprime = MutableStateFlow(graph.boutique.lireLogoImprime())

    private val _tailleLogo = MutableStateFlow(LogoTicket.Taille.lire(graph.boutique.lireTailleLogo()))

    private val _choixRecu = MutableStateFlow(
        RecuPdf.ChoixRecu.entries.firstOrNull { it.name == graph.boutique.lireFormatRecu() } ?: RecuPdf.ChoixRecu.TEXTE_58,
    )

    private val _sousTitreTicket = MutableStateFlow(graph.boutique.lireSousTitre())


    private val _choixMontantsSession = MutableStateFlow<Boolean?>(null)

    private val typesEngin: StateFlow<List<TypeEngin>> = graph.parking.observerTypes()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val passages: StateFlow<List<Passage>> =
        graph.parking.observerPassages()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val objectifs: StateFlow<List<Objectif>> = graph.epargne.observerObjectifs().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val versements: StateFlow<List<Versement>> = graph.epargne.observerVersements().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _jourEpargne = MutableStateFlow(aujourdHui())

    /**
     * Objectives that are already full sort last. Within each group, those whose calendar is not
     * yet reached come first, because false sorts before true. The day only changes through
     * rafraichirEpargne.
     */
    val epargne = combine(objectifs, versements, _jourEpargne) { lesObjectifs, lesVersements, aujourdhui ->
        val id = Devise.XOF // tous les montants de l'épargne sont en FCFA
        val zone = TimeZone.currentSystemDefault()
        val rappels = graph.rappelsEpargne.tous()
        val fiches = lesObjectifs.filter { it.supprimeLe == null }.map { o ->
            val siens = lesVersements.filter { it.objectifId == o.id && it.supprimeLe == null }
            val situation = Epargne.situation(o, siens, aujourdhui, zone)
            FicheObjectif(
                objectif = o,
                situation = situation,
                grille = Epargne.grille(o, siens, aujourdhui, zone),
                versements = siens.sortedByDescending { it.dateMillis },
                dernier = situation.prochain?.let { Epargne.jourDuRang(o, it.sur) },
                casseLe = Epargne.casseLe(o, siens, zone),
                retard = Epargne.retard(o, siens, aujourdhui, zone),
                rappel = rappels[o.id] ?: ReglageRappel(),
            )
        }
        EpargneEtat(
            pret = true,
            devise = id,
            aujourdhui = aujourdhui,
            fiches = fiches.sortedWith(
                compareBy(
                    { if (it.objectif.atteintLe != null) 1 else 0 },
                    { it.atteint },
                ),
            ),
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, EpargneEtat(aujourdhui = aujourdHui()))

    /** L'objectif ouvert sur son détail, s'il y en a un. */
    private val _objectifOuvert = MutableStateFlow<String?>(null)

    val objectifOuvert = _objectifOuvert.asStateFlow()

    /** Ce qu'on remplit pour créer un objectif. Les réglages de rappel restent ici tant
     *  que l'objectif n'existe pas ; c'est la création qui les écrit. */
    internal val _brouillonObjectif = MutableStateFlow(BrouillonObjectif(id = nouvelId()))

    val brouillonObjectif = _brouillonObjectif.asStateFlow()

    /** Les photos d'objectif chargées pour l'affichage, par chemin. */
    internal val _photosEpargne = MutableStateFlow<Map<String, ImageBitmap>>(emptyMap())

    val photosEpargne = _photosEpargne.asStateFlow()

    /** La période affichée. */
    private val _periode = MutableStateFlow(Periode(Granularite.MOIS, aujourdHui()))

    // ── Sources distantes + flux de lecture ───────────────────────────────────
    // Les passages et types d'engin lus au « dedans » distant, remplis par [rafraichirDedansDistant].
    private val _passagesDistants = MutableStateFlow<List<Passage>>(emptyList())

    /**
     * Both remote lists stay empty until [rafraichirDedansDistant] succeeds, so in managed mode
     * the screens see no passages and no types before then.
     */
    private val _typesDistants = MutableStateFlow<List<TypeEngin>>(emptyList())

    /** L'essai gratuit de l'activité affichée, mûri des ventes et des passages de l'essai. */
    val essai: StateFlow<Essai?> = combine(_licence, _activite, ventes, passages) { lic, a, v, p ->
            Licence.essai(lic, a, ventesDeLEssai(v), passagesDeLEssai(p), maintenantSur())
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Les résumés des passages vus, classés par opération. */
    val resumesParOperation: StateFlow<Map<String, ResumePassage>> = combine(passagesVus, typesEnginVus) { p, t -> resumesParOperation(p, t) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** L'accueil tout entier, résolu sur le compte affiché et la période choisie. */
    val accueil: StateFlow<AccueilEtat> = combine(
        combine(operationsVues, comptesVus, _compteAffiche, ::Triple),
        combine(categories, personnes, resumesParOperation, ::Triple),
        reglages,
        combine(_periode, _choixMontantsSession, _revelerComptes, ::Triple),
        operations,
    ) { (ops, compts, affiche), (cats, ps, passages), reg, (periode, choix, reveler), toutes ->
        // Sans réglages, rien à chiffrer : l'accueil reste dans son état d'attente.
        if (reg == null) return@combine AccueilEtat()
        val aujourdhui = aujourdHui()
        // Le compte servi : celui affiché s'il existe encore, sinon celui des réglages, sinon le premier.
        val compteId = compteCourant(compts, affiche, reg.compteParDefautId)
        val compte = compts.firstOrNull { it.id == compteId }
        val duCompte = compteId?.let { Calculs.operationsDuCompte(it, ops) }.orEmpty().filter { it.supprimeLe == null }
        val dansPeriode = duCompte.filter { periode.contient(it.dateMillis.versDateLocale()) }
        val sorties = Calculs.totalSorties(dansPeriode)
        val nomsCat = cats.associate { it.id to it.nom }
        val iconesCat = cats.associate { it.id to it.icone }
        // Les catégories qui pèsent le plus dans les sorties de la période, hors transferts.
        val top = dansPeriode
            .filter { it.type == TypeOperation.SORTIE && it.transfertId == null && it.categorieId != null }
            .groupBy { it.categorieId!! }
            .map { (id, l) ->
                val montant = l.sumOf { it.montant }
                TopCat(nomsCat[id].orEmpty(), iconesCat[id].orEmpty(), montant, if (sorties > 0) montant.toFloat() / sorties else 0f)
            }
            .sortedByDescending { it.montant }
            .take(3)
        val jours = duCompte.map { it.dateMillis.versDateLocale() }
        AccueilEtat(
            pret = true,
            devise = reg.devise,
            masque = Masquage.montantsCaches(reg.montantsMasques, choix),
            soldesComptesMasques = !reveler,
            comptes = compts.map { CompteResume(it.id, it.nom, Calculs.soldeCompte(it, toutes)) },
            compteAffiche = compteId,
            compteNom = compte?.nom.orEmpty(),
            solde = compte?.let { Calculs.soldeCompte(it, toutes) } ?: 0L,
            granularite = periode.granularite,
            titrePeriode = titrePeriode(periode, aujourdhui),
            entreesMois = Calculs.totalEntrees(dansPeriode),
            sortiesMois = sorties,
            // Les plus récentes d'abord, regroupées par jour.
            groupes = dansPeriode.sortedByDescending { it.dateMillis }
                .groupBy { it.dateMillis.versDateLocale() }
                .map { (jour, l) -> GroupeJour(libelleJour(jour, aujourdhui), l) },
            topDepenses = top,
            iconesCat = iconesCat,
            passagesParOperation = passages,
            nomsCat = nomsCat,
            nomsPersonnes = ps.associate { it.id to it.nom },
            moisAvecDonnees = jours.filter { it.year == periode.ancre.year }.map { it.month.ordinal + 1 }.toSet(),
            joursAvecDonnees = jours.filter { it.year == periode.ancre.year && it.month == periode.ancre.month }.map { it.day }.toSet(),
            anneeAncre = periode.ancre.year,
            moisAncre = periode.ancre.month.ordinal + 1,
            jourAncre = periode.ancre.day,
            anneeActuelle = aujourdhui.year,
            moisActuel = aujourdhui.month.ordinal + 1,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AccueilEtat())

    // ── Curseurs de l'écran « Analyse » ───────────────────────────────────────
    private val _periodeAnalyse = MutableStateFlow(Periode(Granularite.MOIS, aujourdHui()))

    /**
     * null means no free range.
     */
    private val _plageAnalyse = MutableStateFlow<PlageDates?>(null)

    /**
     * null means every account.
     */
    private val _compteFiltreAnalyse = MutableStateFlow<String?>(null)

    /** Tout l'écran « Analyse » réuni en une photo. */
    val analyse: StateFlow<AnalyseEtat> = suivreAnalyse().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        AnalyseEtat(),
    )

    /** Les comptes archivés. */
    val comptesArchives: StateFlow<List<CompteArchive>> =
        combine(archives, operations, dettes, _activite) { c, o, d, a -> comptesArchives(c, o, d, a) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ── Dettes : états dérivés ──────────────────────────────────────────────────────────────
    /** Les montants sont-ils cachés : le réglage, sauf choix contraire de la session. */
    private val montantsMasques: Flow<Boolean> = combine(reglages, _choixMontantsSession) { r, choix ->
        Masquage.montantsCaches(r?.montantsMasques ?: false, choix)
    }

    val dettesEtat: StateFlow<DettesEtat> =
        combine(operations, dettesVues, comptes, personnes, montantsMasques) { ops, dettesL, _, ps, masque ->
            val rembourses = Calculs.remboursementsParDette(ops)
            val creation = Calculs.comptesDeCreation(ops)
            val noms = ps.associate { it.id to it.nom }
            val (soldees, actives) = dettesL.filter { it.supprimeLe == null }
                .map { ligneDette(it, rembourses, creation, noms) }
                .partition { it.soldee }
            val onMeDoit = actives.filter { it.dette.sens == SensDette.ON_ME_DOIT }.sumOf { it.restant }
            val jeDois = actives.filter { it.dette.sens == SensDette.JE_DOIS }.sumOf { it.restant }
            DettesEtat(
                pret = true,
                devise = reglages.value?.devise ?: Devise.XOF,
                masque = masque,
                totalOnMeDoit = onMeDoit,
                totalJeDois = jeDois,
                net = onMeDoit - jeDois,
                nbEnRetard = actives.count { it.enRetard },
                actives = actives,
                soldees = soldees,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, DettesEtat())

    /** **Alerte « en retard »** : une dette dont l’échéance est dépassée, sinon `null`. */
    val alerteRetard: StateFlow<LigneDette?> =
        combine(operations, comptes) { ops, _ ->
            ops
        }.map { ops ->
            val maintenant = maintenant()
            // The current time is read only when operations or active accounts emit, so a debt
            // becomes late here only on the next such emission. comptes is combined in so the
            // account names inside each line are rebuilt.
            val noms = personnes.value.associate { it.id to it.nom }
            dettesVues.value.filter { it.supprimeLe == null }
                .map { ligneDette(it, Calculs.remboursementsParDette(ops), Calculs.comptesDeCreation(ops), noms, maintenant) }
                .firstOrNull { it.enRetard }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Créances à **surveiller** : ce qu'on me doit avec une échéance, pas encore soldé. */
    val creditsASurveiller: StateFlow<List<LigneDette>> =
        combine(operations, comptes) { ops, _ ->
            ops
        }.map { ops ->
            val maintenant = maintenant()
            // This is recomputed on the same triggers as alerteRetard, with the time read at
            // emission.
            val noms = personnes.value.associate { it.id to it.nom }
            dettesVues.value.filter { it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT && it.echeanceMillis != null }
                .map { ligneDette(it, Calculs.remboursementsParDette(ops), Calculs.comptesDeCreation(ops), noms, maintenant) }
                .filter { !it.soldee }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ── Dettes : sélection + état dérivé pour la vue détail, et fiche opération ────────────────
    private val _detteSelId = MutableStateFlow<String?>(null)

    /** État du détail de la dette sélectionnée, ou `null` si aucune. */
    val detail: StateFlow<DetailDetteEtat?> =
        combine(_detteSelId, dettes, operations, personnes, montantsMasques) { id, ds, ops, ps, masque ->
            val dette = id?.let { i -> ds.firstOrNull { it.id == i } } ?: return@combine null
            // Repayments are summed per debt, so the Calculs helpers give the remainder, the
            // overpayment and the lateness of this one debt.
            val rembourses = Calculs.remboursementsParDette(ops)
            DetailDetteEtat(
                ligne = ligneDette(dette, rembourses, Calculs.comptesDeCreation(ops), ps.associate { it.id to it.nom }),
                mouvements = ops.filter { it.detteId == dette.id && it.supprimeLe == null }.sortedByDescending { it.dateMillis },
                devise = reglages.value?.devise ?: Devise.XOF,
                masque = masque,
                // La vente dont la dette est le crédit : sa carte et « Gracier le reste ».
                vente = Ventes.venteDeDette(dette, ventes.value)?.let { v ->
                    ResumeVente(v.id, v.numero, v.prefixe, lignesVente.value.filter { it.venteId == v.id }, v.remise)
                },
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _ficheOpId = MutableStateFlow<String?>(null)

    /** État de la fiche de l’opération sélectionnée, ou `null` si aucune. */
    internal val ficheOp: StateFlow<FicheOpEtat?> =
        combine(combine(operations, _ficheOpId, resumesParOperation, ::Triple), personnes, categories, dettes, montantsMasques) { (ops, id, resumes), ps, cats, ds, masque ->
            // The operation is looked up in the current snapshot. A null id, or an id no longer
            // present after a deletion, yields no fiche.
            val op = id?.let { i -> ops.firstOrNull { it.id == i } } ?: return@combine null
            val categorie = op.categorieId?.let { c -> cats.firstOrNull { it.id == c } }
            val noms = ps.associate { it.id to it.nom }
            FicheOpEtat(
                op = op,
                personneNom = op.personneId?.let { noms[it] },
                categorieNom = categorie?.nom,
                categorieIcone = categorie?.icone,
                compteNom = (comptes.value + archives.value).firstOrNull { it.id == op.compteId }?.nom,
                devise = reglages.value?.devise ?: Devise.XOF,
                masque = masque,
                dette = op.detteId?.let { d -> ds.firstOrNull { it.id == d } }
                    ?.let { ligneDette(it, Calculs.remboursementsParDette(ops), Calculs.comptesDeCreation(ops), noms) },
                passage = resumes[op.id],
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val packs: StateFlow<List<EtatPack>> = combine(categories, operations) { cats, ops -> PacksCombiner()(cats, ops) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Locking follows the stored choice, and the screen starts unlocked.
     */
    private val _verrouActif = MutableStateFlow(graph.verrou.actif())

    val verrouActif: StateFlow<Boolean> = _verrouActif

    private val _bilansActifs = MutableStateFlow(graph.bilans.actifs())

    val bilansActifs: StateFlow<Set<RythmeBilan>> = _bilansActifs

    private val _verrouille = MutableStateFlow(false)

    val verrouille: StateFlow<Boolean> = _verrouille

    private val _rechPersonnes = MutableStateFlow("")

    val rechPersonnes: StateFlow<String> = _rechPersonnes

    val personnesFiches: StateFlow<List<FichePersonne>> = combine(personnesVues, operationsVues, _rechPersonnes, dettesEtat) { ps, ops, rech, etat ->
        PersonnesFichesCombiner()(ps, ops, rech, etat)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val comptesBilan: StateFlow<BilanComptes> = combine(comptesVus, operationsVues) { c, ops -> comptesBilan(c, ops) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, tg.milawe.geze.domain.VueComptes.bilan(emptyList(), emptyList()))

    val restesAPercevoir: StateFlow<Map<String, Long>> = combine(dettesVues, operationsVues, comptesVus) { d, ops, c -> restesAPercevoir(d, ops, c) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    private val _compteOuvertId = MutableStateFlow<String?>(null)

    val ficheCompte: StateFlow<FicheCompte?> = combine(_compteOuvertId, operationsVues, restesAPercevoir, categories, personnes) { id, ops, restes, cats, ps ->
        id?.let { loadFicheCompte(it, comptes.value + archives.value, ops, restes, Triple(cats, ps, emptyMap())) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _rechCategories = MutableStateFlow("")

    val rechCategories: StateFlow<String> = _rechCategories

    val categoriesFiches: StateFlow<List<FicheCategorie>> = combine(
        categories, operationsVues, _rechCategories,
    ) { cats, ops, rech -> categoriesFiches(cats, ops, rech) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val categoriesArchivees: StateFlow<List<Categorie>> = graph.categories.observerArchivees()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val operationsVisibles: StateFlow<List<Operation>> get() = operationsVues

    /**
     * This holds the defaults (weekly, no folder) until the first refresh reads the repository.
     */
    private val _sauvegardeAuto = MutableStateFlow(
        SauvegardeAutoEtat(rythme = RythmeSauvegarde.HEBDOMADAIRE, dossier = null, derniereReussie = null, dernierEchec = null),
    )

    val sauvegardeAuto: StateFlow<SauvegardeAutoEtat> = _sauvegardeAuto.asStateFlow()

    // ──── Réactif : journal (historique) ────────────────────────────────────
    // Déclarés avant l'historique, qui les combine dès sa construction.
    private val _rech: MutableStateFlow<RechercheParams> = MutableStateFlow(RechercheParams())

    val historique: StateFlow<HistoriqueEtat> = suivreHistorique().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        HistoriqueEtat(),
    )







    // ---------- Profil ----------
    private val _photoProfil = MutableStateFlow<ImageBitmap?>(graph.profil.chargerPhoto())

    val onglets: StateFlow<List<Onglet>> = MutableStateFlow(emptyList())

    /** Vrai pendant l'enregistrement d'une entrée au parking. */
    val entreeParkingEnCours: StateFlow<Boolean> get() = _entreeParkingEnCours

    /** Le ticket rendu à montrer, le temps de l'impression. */
    val ticketParking: StateFlow<TicketParkingRendu?> get() = _ticketParking

    /** Version des réglages du parking, incrémentée à chaque écriture pour rafraîchir l'écran. */
    private val _versionReglagesParking = MutableStateFlow(0)

    val versionReglagesParking: StateFlow<Int> = _versionReglagesParking

    private val _entreeParkingEnCours = MutableStateFlow(false)

    /** Dernier ticket parking imprimé, pour le ré-imprimer. */
    private val _ticketParking = MutableStateFlow<TicketParkingRendu?>(null)

    /** État de toute l'équipe lu sur le serveur, chargé à la demande. */
    private val _equipeDistante = MutableStateFlow(EquipeEtat())

    val equipeDistante: StateFlow<EquipeEtat> = _equipeDistante

    /** Brouillon de l'écran de saisie. */
    private val _draft = MutableStateFlow(DraftSaisie())

    val draft: StateFlow<DraftSaisie> = _draft

    /** Catégories proposées pendant la saisie : celles du sens voulu, puis les plus servies ce mois. */
    val categoriesSaisie: StateFlow<List<CategorieProposee>> =
        combine(draft, categoriesVues, operationsVues) { saisie, cats, ops ->
            val (debutMois, finMois) = bornesDuMois()
            Categories.pourLaSaisie(cats, ops, saisie.type, debutMois, finMois)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Précisions proposées pendant la saisie : les désignations déjà tapées qui répondent au texte. */
    val precisionsSaisie: StateFlow<List<PrecisionProposee>> =
        combine(draft, operationsVues) { saisie, ops ->
            val (debutMois, finMois) = bornesDuMois()
            tg.milawe.geze.domain.Designations.proposees(ops, saisie.designation, saisie.type, debutMois, finMois)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Le nombre d'opérations vues de chaque personne. */
    val operationsParPersonne: StateFlow<Map<String, Int>> = operationsVues
        .map { ops -> ops.filter { it.supprimeLe == null }.mapNotNull { it.personneId }.groupingBy { it }.eachCount() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /** Vrai tant que le geste de balayage n'a pas encore été montré. */
    private val _swipeAEnseigner = MutableStateFlow(!graph.pedagogie.lireSwipeMontre())

    val swipeAEnseigner: StateFlow<Boolean> = _swipeAEnseigner

    /** Les opérations tout juste créées, que la liste met en évidence. */
    private val _lignesNeuves = MutableStateFlow<Set<String>>(emptySet())

    val lignesNeuves: StateFlow<Set<String>> = _lignesNeuves

    // ---- Bac de lecture des SMS ----
    private val _lectureSms = MutableStateFlow(LectureSmsEtat())

    private val ecouteSms = EcouteSms(graph.boiteSms, graph.lectureSms, viewModelScope, scanner = { scannerSms() })

    val lectureSms: StateFlow<LectureSmsEtat> = _lectureSms



















    /** Le client ouvert dans la fiche de détail, `null` si elle est fermée. */


    /** Recherche, tri et rayon choisi de l'onglet Articles. */










    /** Les clés des alertes de stock déjà vues. */




    val choixRecu: StateFlow<RecuPdf.ChoixRecu> = _choixRecu







    val sousTitreTicket: StateFlow<String> = _sousTitreTicket


    /** État du panier de vente en cours de saisie (l'écran d'encaissement). */
    private val _draftVente = MutableStateFlow(DraftVente())

    /** Dernier choix « enregistrer » de l'ajout d'article au panier. */
    private val _garderArticle = MutableStateFlow(true)

    /** Articles créés depuis le panier de vente. */
    private val _articlesCrees = MutableStateFlow<List<Article>>(emptyList())

    private val _ligneRetiree = MutableStateFlow<LigneRetiree?>(null)

    val ligneRetiree: StateFlow<LigneRetiree?> = _ligneRetiree

    /**
     * The upstream stays active 5 s after the last subscriber leaves, and reads false until first
     * computed.
     */
    val venteEnCours: StateFlow<Boolean> = _draftVente
        .map { it.lignes.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    internal val _venteEnCours: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // ──── Réactif : rapports ────────────────────────────────────────────────
    private val _typeRapport: MutableStateFlow<TypeRapport> = MutableStateFlow(TypeRapport.entries.first())

    /** Comptes retenus pour le rapport ; vide = tous les comptes. */
    private val _compteRapport: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())

    private val _periodeRapport: MutableStateFlow<Periode> =
        MutableStateFlow(Periode(Granularite.entries.first(), aujourdHui()))

    /** Plage libre ; null = la période courante fait foi. */
    private val _plageRapport: MutableStateFlow<PlageDates?> = MutableStateFlow(null)

    private val _croisementRapport: MutableStateFlow<Rapports.Croisement> =
        MutableStateFlow(Rapports.Croisement.entries.first())

    val rapports: StateFlow<RapportsEtat> = suivreRapports(
        graph, activite, _typeRapport, _compteRapport, _periodeRapport, _plageRapport, _croisementRapport,
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), RapportsEtat())

    private companion object {
        // Plafonds de tuiles : par rayon et pour « tous ».
        const val MAX_TUILES_RAYON = 60
        const val MAX_TUILES_TOUS = 12
        /** Un jour en millisecondes. */
        const val JOUR_MS = 86_400_000L
        const val MARQUE_ENTREE = 1500L
    }


    private val _caisseComptee = MutableStateFlow<Long?>(null)
    val caisseComptee: StateFlow<Long?> = _caisseComptee
    private val _caisseAttendue = MutableStateFlow<Long?>(null)
    val caisseAttendue: StateFlow<Long?> = _caisseAttendue
    val posteDepuis: StateFlow<Long?> = _posteDepuis

    /** Id de profil → prénom : pour nommer l'auteur sans jamais montrer l'id opaque. */
    val nomsOperateurs: StateFlow<Map<String, String>> = combine(operateurs, operateursArchives) { actifs, archives -> actifs + archives }
        .map { tous -> tous.associate { it.id to it.nom } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * If several services are open, the current one is used.
     */
    private val serviceCaisse: StateFlow<ServiceCaisse?> =
        graph.servicesCaisse.observerTous()
            .map { Caisse.enCours(it) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val mouvementsCaisse: StateFlow<Caisse.MouvementsCaisse?> =
        combine(serviceCaisse, operations) { s, ops -> tg.milawe.geze.ui.mouvementsCaisse(s, ops) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val ouEstLArgent: StateFlow<OuEstLArgentEtat?> =
        combine(combine(comptes, operations, servicesCaisse, ::Triple), nomsOperateurs, _activite, equipe, _posteDepuis) { donnees, noms, a, eq, des ->
            ouEstLArgentEtat(donnees, noms, a, eq.isNotEmpty(), des to maintenant())
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val compteLicence: StateFlow<EtatCompteLicence> = _compteLicence
    val nomGoogle: StateFlow<String> = _nomGoogle.map { it.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")
    val monCompte: StateFlow<EtatMonCompteEcran> = _monCompte
    val tailleLogo: StateFlow<LogoTicket.Taille> = _tailleLogo
    val nomProfil: StateFlow<String> = _nomProfil
    val logoImprime: StateFlow<Boolean> = _logoImprime
    val logoBoutique: StateFlow<Boolean> = _logoBoutique
    val photoProfil: StateFlow<ImageBitmap?> = _photoProfil

    private val _couleurRecu = MutableStateFlow(
        CouleurRecu.entries.firstOrNull { it.name == graph.boutique.lireCouleurRecu() } ?: CouleurRecu.NOIR,
    )
    private val _envoiWhatsApp = MutableStateFlow(
        EnvoiWhatsApp.Format.entries.firstOrNull { it.name == graph.boutique.lireEnvoiWhatsApp() } ?: EnvoiWhatsApp.Format.IMAGE,
    )
    private val _lieu = MutableStateFlow(graph.boutique.lireLieu())
    private val _nomParkingRegle = MutableStateFlow(graph.boutique.lireNomParking())
    private val _nomBoutique = MutableStateFlow(graph.boutique.lireNom())
    private val _piedTicket = MutableStateFlow(graph.boutique.lirePied())
    /**
     * L'aperçu du ticket ouvert, habillé de la boutique et rendu au format du papier ; null sans
     * ticket ouvert. Starts from null and stays live five seconds after the last collector
     * leaves, so a brief gap in collection does not restart it. Lazy, because sourcesTicket is
     * declared further down.
     */
    val apercuTicket: StateFlow<ApercuTicket?> by lazy {
        combine(
            combine(_ticketOuvert, sourcesTicket, ::Pair),
            combine(_nomBoutique, _sousTitreTicket, _piedTicket, ::Triple),
            _formatTicket,
        ) { (id, src), (nom, sous, pied), fmt ->
            val vente = id?.let { i -> src.ventes.firstOrNull { it.id == i } } ?: return@combine null
            val operation = vente.operationId?.let { o -> src.operations.firstOrNull { it.id == o } }
            // Le crédit d'une vente porte son libellé pour motif.
            val libelle = Ventes.libelle(vente.numero, vente.prefixe)
            val dette = src.dettes.firstOrNull { it.motif == libelle && it.supprimeLe == null }
            val ticket = Ventes.ticket(
                vente = vente,
                lignes = src.lignes,
                operation = operation,
                dette = dette,
                personnes = src.personnes,
                nomBoutique = nom,
                sousTitres = listOf(sous),
                pied = listOf(pied),
                dateTexte = libelleDateHeure(vente.creeLe),
                echeanceTexte = dette?.echeanceMillis?.let { libelleDate(it) },
                soldee = dette != null && Calculs.estSoldee(dette, Calculs.remboursementsParDette(src.operations)),
            )
            // Le client, son numéro à l'international (SMS, WhatsApp) et le SMS court du ticket.
            val enTexte = { m: Long -> formatMontant(m, deviseCourante()) }
            ApercuTicket(vente.id, fmt, ticket, TicketTexte.rendre(ticket, fmt), TicketTexte.texte(ticket, fmt),
                ticket.client, Numeros.international(ticket.telephoneClient, _pays.value),
                Sms.court(ticket.nomBoutique, ticket.numeroTexte, ticket.dateTexte,
                    enTexte(ticket.total), ticket.reste?.let(enTexte), ticket.echeanceTexte))
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    }
    val couleurRecu: StateFlow<CouleurRecu> = _couleurRecu
    val envoiWhatsApp: StateFlow<EnvoiWhatsApp.Format> = _envoiWhatsApp
    val lieu: StateFlow<String> = _lieu
    val nomParkingRegle: StateFlow<String> = _nomParkingRegle
    /**
     * Both names expose the same flow.
     */
    val nomParking: StateFlow<String> = _nomParkingRegle
    // Aperçu en direct du ticket
    val nomBoutique: StateFlow<String> = _nomBoutique
    val piedTicket: StateFlow<String> = _piedTicket

    val draftVente: StateFlow<DraftVente> = _draftVente
    private val _venteReprise = MutableStateFlow<Long?>(null)
    val venteReprise: StateFlow<Long?> = _venteReprise
    val garderArticle: StateFlow<Boolean> = _garderArticle
    private val _rayonVente = MutableStateFlow<String?>(null)

    /** Les clients proposés à la vente, avec ce qu'ils doivent. */
    private val clientsVente: StateFlow<List<ClientVente>> = combine(personnesVues, dettes, operations) { ps, ds, ops ->
        val rembourses = Calculs.remboursementsParDette(ops)
        ps.map { p ->
            ClientVente(p.id, p.nom, p.telephone,
                ds.filter { it.personneId == p.id && it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT }.sumOf { Calculs.restant(it, rembourses) })
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val vente: StateFlow<FeuilleVenteEtat> = combine(
        combine(reglages, articles, lignesVente, ::Triple), _draftVente, clientsVente, rayons, _rayonVente,
    ) { (reg, arts, lignes), v, cls, rays, rayon ->
        // Le troisième du cadre est le rayon qui borne les tuiles (Articles.suggestions, plafond du rayon).
        feuilleVente(reg, arts, lignes, v, Triple(cls, rays, rayon)).copy(rayonChoisi = rayon)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, FeuilleVenteEtat())

    private val _fenetreVentes = MutableStateFlow(FenetreVentes.JOUR)
    private val _plageVentes = MutableStateFlow<PlageDates?>(null)
    private val _rechercheVentes = MutableStateFlow("")

    /** Sources communes des tickets, des ventes et des retours. */
    private val sourcesTicket: StateFlow<SourcesTicket> =
        combine(ventes, lignesVente, operations, dettes, personnes) { v, l, o, d, p -> SourcesTicket(v, l, o, d, p) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, SourcesTicket(emptyList(), emptyList(), emptyList(), emptyList(), emptyList()))

    /** L'état « Ventes » : les tickets de la fenêtre (ou de la plage), cherchés et filtrés par vendeur. */
    val ventesEtat: StateFlow<VentesEtat> = combine(
        sourcesTicket,
        combine(_fenetreVentes, _plageVentes, _rechercheVentes, _personneVentes, ::VueVentes),
        nomsOperateurs, reglages, droits,
    ) { src, vue, noms, reg, dr ->
        val aujourdHui = aujourdHui()
        val patron = graph.profil.lireNom()
        val releve = ReleveVentes.de(src.ventes, src.lignes, src.operations, src.dettes, src.personnes, noms, patron)
        val per = Periode(granulariteDe(vue.fenetre), aujourdHui)
        val plage = vue.plage
            ?: if (vue.fenetre == FenetreVentes.TOUT) PlageDates.TOUT else PlageDates(per.debut(), per.fin().moinsJours(1))
        val dansPlage = ReleveVentes.surLaPeriode(releve, plage, ::jourDe)
        val trouves = ReleveVentes.chercher(dansPlage, vue.recherche)
            .filter { vue.personne == null || it.vendeur == vue.personne }
        val valides = trouves.filter { !it.annulee }
        VentesEtat(
            devise = reg?.devise ?: Devise.XOF,
            tickets = trouves.map {
                TicketJour(it.venteId, it.numero, it.prefixe, heureDe(it.creeLe), it.total, it.reste,
                    client = it.client, nbLignes = it.lignes.size, vendeur = it.vendeur)
            },
            nbTrouves = trouves.size,
            chiffres = ChiffresVentes(valides.sumOf { it.total }, valides.size, valides.count { it.reste > 0 }),
            titrePeriode = titrePeriodeVentes(vue.fenetre, per),
            fenetre = vue.fenetre,
            plage = vue.plage,
            recherche = vue.recherche,
            personne = vue.personne,
            vendus = valides.map { EquipeEnDirect.Vendu(it.venteId, it.vendeur, null, it.creeLe, it.total) },
            patron = dr.containsAll(Droit.entries),
            quiAVendu = QuiAVendu.lignes(dansPlage, patron),
            motPeriode = motPeriodeVentes(vue.fenetre, vue.plage, aujourdHui),
            libellePeriode = libellePeriodeVentes(vue.fenetre),
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, VentesEtat())

    /** Le direct de l'équipe : une puce par vendeur et l'état de la descente ; null hors équipe. */
    val equipeVentes: StateFlow<EquipeVentes?> =
        combine(ventesEtat, _descente, _ventesArrivees, _personneVentes, _actualisation) { etat, tour, arrivees, personne, enCours ->
            val maintenant = maintenant()
            val zone = TimeZone.currentSystemDefault()
            val situation = EquipeEnDirect.situation(
                graph.remontee.appairage() != null, tour, graph.remontee.derniereReussite(), maintenant, zone,
            ) ?: return@combine null
            EquipeVentes(
                EquipeEnDirect.puces(etat.vendus, graph.profil.lireNom(), arrivees, maintenant, zone),
                situation, personne, enCours, arrivees,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** La vente dont on prépare le retour, ou null. */
    val retourAPreparer: StateFlow<RetourAPreparer?> = combine(sourcesTicket, _retourOuvert) { src, id ->
        trouverRetourAPreparer(src, id)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _rechercheClients = MutableStateFlow("")
    val rechercheClients: StateFlow<String> = _rechercheClients
    private val _filtreClients = MutableStateFlow(FiltreClient.TOUS)
    val filtreClients: StateFlow<FiltreClient> = _filtreClients
    private val _triClients = MutableStateFlow(TriClient.DOIT)
    val triClients: StateFlow<TriClient> = _triClients
    val clients: StateFlow<ClientsListe> = combine(
        combine(personnes, dettes, operations, ::Triple), _rechercheClients,
        combine(_filtreClients, _triClients, ventes, lignesVente) { f, t, v, l -> clients(f, t, v, l) },
    ) { (ps, ds, ops), recherche, vue -> clientsListe(ps, ds, ops, recherche, vue) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ClientsListe())

    private val _clientOuvert = MutableStateFlow<String?>(null)
    private val ficheClient: StateFlow<DetailClient?> = combine(
        _clientOuvert, personnes, dettes, combine(operations, ventes, ::Pair), lignesVente,
    ) { id, ps, ds, opv, lignes -> ficheClientDetail(id, ps, ds, opv, lignes) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _rechercheArticles = MutableStateFlow("")
    val rechercheArticles: StateFlow<String> = _rechercheArticles
    private val _triArticles = MutableStateFlow(TriArticle.NOM)
    val triArticles: StateFlow<TriArticle> = _triArticles
    private val _rayonChoisi = MutableStateFlow<String?>(null)
    val rayonChoisi: StateFlow<String?> = _rayonChoisi
    val listeRayons: StateFlow<List<Rayon>> = rayons.map { Rayons.liste(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val catalogueEntier: StateFlow<List<FicheArticle>> = combine(articles, lignesVente) { a, l -> catalogueEntier(a, l) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val catalogue: StateFlow<List<FicheArticle>> = combine(
        articles, lignesVente, _rechercheArticles, _triArticles, _rayonChoisi,
    ) { a, l, q, t, r -> catalogueFiltree(a, l, q, t, r) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val alertesStock: StateFlow<List<AlerteStock>> = combine(articles, _activite) { a, act -> alertesStock(a, act) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val _alertesVues = MutableStateFlow(graph.alertesVues.lire())
    val alertesVues: StateFlow<Set<String>> = _alertesVues
    val apercuLogoTicket: StateFlow<ImageBitmap?> = combine(_logoBoutique, _tailleLogo, _formatTicket) { _, taille, _ ->
        apercuLogoTicket(taille)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Calcule le flux hors du fil principal. */
    private fun <T> Flow<T>.horsDuFil(): Flow<T> = flowOn(Dispatchers.Default)

    /** Vrai si ce dispositif est le poste d'une personne. */
    fun estLePosteDUnePersonne() = _titulaire.value.isNotEmpty()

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
            codeHash = CodesOperateur.hacher(code, sel, CodesOperateur.ITERATIONS),
            codeSel = sel,
            codeIterations = CodesOperateur.ITERATIONS,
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
            ?: return "Ce n'est pas le QR d'une place. Demandez \u00e0 ${prenomDuPatron.value ?: "votre patron"}" +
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

    /**
     * Rattrapage fait une seule fois : les opérations du parking sans catégorie sont rattachées
     * à une catégorie existante du même libellé, ou à une catégorie créée pour l'occasion.
     */
    private fun rattraperLesCategoriesDuParking() {
        // The flag is set only after every operation has been rewritten, so a run that stops
        // midway repeats the whole catch-up on the next call.
        if (graph.parkingReglages.rattrapageEnginsFait()) return
    viewModelScope.launch(fond) {
        // Each first() takes one snapshot; changes made after this point are not picked up by this
        // run.
        val elles = graph.parking.observerPassages().first()
        val types = graph.parking.observerTypes().first()
        val catalogue = graph.operations.observerToutes().first()
        val recotes = Parkings.categoriesARattraper(elles, types, catalogue)
        // The flag is also set when nothing needs fixing, so the scan is not repeated.
        if (recotes.isEmpty()) {
            graph.parkingReglages.marquerRattrapageEnginsFait()
            return@launch
        }
        val parId = catalogue.associateBy { it.id }
        val vivants = graph.categories.observerToutes().first().toMutableList()
        // A single timestamp is shared by every category created and every operation updated in
        // this pass.
        val quand = maintenant()
        for ((id, libelle) in recotes) {
            // Ids missing from the operation catalogue are skipped.
            val op = parId[id] ?: continue
            // la catégorie du même libellé si elle existe déjà, sinon on la crée maintenant
            val vehicule = Categories.existante(vivants, libelle)?.id ?: run {
                val neuve = Categorie(
                    id = nouvelId(),
                    nom = libelle,
                    icone = "tag",
                    pour = PourFlux.ENTREE,
                    creeLe = quand,
                    modifieLe = quand,
                )
                graph.categories.ajouter(neuve)
                // The new category joins the local list so a later entry with the same label
                // reuses it instead of creating a duplicate.
                vivants += neuve
                neuve.id
            }
            graph.operations.modifier(
                op.copy(
                    categorieId = vehicule,
                    modifieLe = quand,
                ),
            )
        }
        graph.parkingReglages.marquerRattrapageEnginsFait()
    }
    }

    /** Ouvre un service de caisse sur ce poste pour le compte courant, avec le fond donné. */
    fun ouvrirLaCaisse(fond: Long) {
        // Without a poste or a current account, nothing is opened and no refusal is signalled.
        val posteId = _posteId.value ?: return
        val compteId = compteCourantId() ?: return
        val service = Caisse.ouvrir(
            compteId = compteId,
            operateurId = posteId,
            fond = fond,
            quand = maintenant(),
        )
        viewModelScope.launch {
            graph.servicesCaisse.ecrire(service)
        }
    }

    fun fondCorrigible(): Boolean {
        val service = serviceCaisse.value ?: return false
        return Caisse.fondCorrigible(service, operations.value, maintenant())
    }

    /** Corrige le fond d'ouverture tant que c'est permis ; un fond négatif est refusé. */
    fun corrigerFondOuverture(fond: Long) {
        val service = serviceCaisse.value ?: return
        // The permission check comes before the sign check, and both signal a refusal.
        if (!Caisse.fondCorrigible(service, operations.value, maintenant())) {
            signalerRefus()
            return
        }
        if (fond < 0L) {
            signalerRefus()
            return
        }
        viewModelScope.launch {
            graph.servicesCaisse.ecrire(Caisse.corrigerFond(service, fond, maintenant()))
        }
    }

    /**
     * Annule l'ouverture de la caisse courante. Refuse, en le signalant,
     * si le fond n'est plus corrigible.
     */
    fun annulerOuvertureCaisse() {
        val s = serviceCaisse.value ?: return
        // Past that point, cancelling is refused and no write happens.
        if (!Caisse.fondCorrigible(s, operations.value, maintenant())) {
            signalerRefus()
            return
        }
        viewModelScope.launch { graph.servicesCaisse.ecrire(Caisse.annulerOuverture(s, maintenant())) }
    }

    /** Pose le montant compté du tiroir, pour calculer attendu vs réel. */
    fun poserComptage(montant: Long) {
        val s = serviceCaisse.value ?: return
        _caisseComptee.value = montant
        val opsActuelles = operations.value
        // The expected amount covers only operations on this account from opening until now, so it
        // is recomputed on every count.
        _caisseAttendue.value = Caisse.attendu(
            s.fondOuverture, opsActuelles,
            compteId = s.compteId,
            de = s.ouvertLe,
            a = maintenant(),
        )
    }

    fun effacerComptage() {
        _caisseComptee.value  = null
        _caisseAttendue.value = null
    }

    /**
     * Clôture la caisse courante avec le montant compté, puis efface le
     * comptage et quitte le poste.
     */
    fun cloturerLaCaisse() {
        val s      = serviceCaisse.value ?: return
        // Without a prior poserComptage, nothing happens and nothing is signalled.
        val compte = _caisseComptee.value ?: return
        val cloture = Caisse.cloturer(
            service         = s,
            montantCompte   = compte,
            operations      = operations.value,
            quand           = maintenant(),
        )
        // The count is cleared and the post left only after the closing write returns. If the
        // write fails, the count stays.
        viewModelScope.launch {
            graph.servicesCaisse.ecrire(cloture)
            effacerComptage()
            quitterPoste()
        }
    }

    fun demanderPassation() {
        val s = serviceCaisse.value ?: return
        val montant = _caisseComptee.value ?: return
        passationEnAttente = s.id to montant
    }

    fun annulerPassation() { passationEnAttente = null }

    /**
     * Crée un opérateur. `false` si l'équipe est complète, si le nom est
     * déjà pris ou si le code n'est pas valide ; `true` sinon.
     */
    fun creerOperateur(nom: String, code: String, droits: Set<Droit>): Boolean {
        val liste = equipe.value
        if (!Equipe.peutAjouter(liste)) return false
        if (Equipe.nomDejaPris(nom, liste)) return false
        if (!Equipe.codeValide(code)) return false
        val now = maintenant()
        // Each operator gets its own salt. The iteration count is stored beside the hash so
        // verification can repeat the same 10000 rounds.
        val sel = CodesOperateur.genererSel()
        viewModelScope.launch {
            graph.operateurs.ajouter(Operateur(
                nouvelId(),
                nom.trim(),
                CodesOperateur.hacher(code, sel, CodesOperateur.ITERATIONS),
                sel,
                CodesOperateur.ITERATIONS,
                droits,
                now,
                now,
            ))
        }
        // `true` means the checks passed. The write is still pending in the coroutine.
        return true
    }

    /**
     * Réinitialise le code du patron (le premier opérateur qui a tous les
     * droits), après lecture du code de licence pour cet appareil.
     * Renvoie `null` en cas de succès, sinon la raison du refus.
     */
    fun reinitialiserCodePatron(codeLicence: String, nouveauCode: String): RefusReinit? {
        if (!Equipe.codeValide(nouveauCode)) return RefusReinit.CODE_MAL_FORME
        // The patron is the first operator in team order who holds all rights.
        val patron = equipe.value.firstOrNull { Equipe.aTousLesDroits(it) }
            ?: return RefusReinit.AUCUN_PATRON
        // The trimmed code is checked against this device's number and every known licence key.
        val preuve = CodeActivation.lire(
            codeLicence.trim(), numeroAppareil, CleLicence.toutes(),
        )
        // Only LectureCode.Bon lets the reset proceed. A key mismatch maps to
        // CODE_D_UN_AUTRE_APPAREIL, and every other outcome maps to LICENCE_REFUSEE.
        when (preuve) {
            is LectureCode.Bon -> Unit
            is LectureCode.Mauvais -> return when (preuve.refus) {
                // Code de licence émis pour un autre appareil.
                LectureCode.Refus.AUTRE_APPAREIL ->
                    RefusReinit.CODE_D_UN_AUTRE_APPAREIL
                else -> RefusReinit.LICENCE_REFUSEE
            }
            else -> return RefusReinit.LICENCE_REFUSEE
        }
        // A fresh salt is drawn instead of reusing the old one, so the same new code never
        // reproduces the previous hash.
        val sel = CodesOperateur.genererSel()
        viewModelScope.launch {
            graph.operateurs.modifier(patron.copy(
                codeHash       = CodesOperateur.hacher(nouveauCode, sel, CodesOperateur.ITERATIONS),
                codeSel        = sel,
                codeIterations = CodesOperateur.ITERATIONS,
                // `droits` inchangés par `copy` : seul le code change.
                modifieLe    = maintenant(),
            ))
        }
        return null
    }

    /** Raison du refus de [reinitialiserCodePatron]. */
    enum class RefusReinit {
        CODE_MAL_FORME, AUCUN_PATRON, LICENCE_REFUSEE,
        /** Le code de licence concerne un autre appareil. */
        CODE_D_UN_AUTRE_APPAREIL,
    }

    fun majDroits(operateurId: String, droits: Set<Droit>) {
        // An unknown id is ignored silently.
        val actuel = equipe.value.firstOrNull { it.id == operateurId } ?: return
        viewModelScope.launch {
            graph.operateurs.modifier(actuel.copy(
                droits    = droits,
                modifieLe = maintenant(),
            ))
        }
    }

    /**
     * Renomme un opérateur ; son `id` et son code restent inchangés.
     * `false` si le nom est vide, si l'opérateur est introuvable ou si le
     * nom est déjà porté par un autre ; `true` sinon, y compris si le nom
     * est inchangé.
     */
    fun renommerOperateur(operateurId: String, nom: String): Boolean {
        val propre = nom.trim()
        if (propre.isEmpty()) return false
        val liste  = equipe.value
        val actuel = liste.firstOrNull { it.id == operateurId } ?: return false
        // The operator's own id is excluded, so keeping the current name is not a conflict.
        if (Equipe.nomDejaPris(propre, liste, saufId = operateurId)) return false
        // An unchanged name succeeds without writing, so modifieLe is left as it was.
        if (propre == actuel.nom) return true
        viewModelScope.launch {
            graph.operateurs.modifier(actuel.copy(
                nom       = propre,
                modifieLe = maintenant(),
        ))
        }
        return true
    }

    fun archiverOperateur(operateurId: String): Boolean {
        val liste = equipe.value
        val qui = liste.firstOrNull { it.id == operateurId } ?: return false
        if (!Equipe.peutArchiver(qui, liste)) return false
        val now = maintenant()
        viewModelScope.launch {
            graph.operateurs.modifier(qui.copy(modifieLe = now, supprimeLe = now))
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
                entrantId = operateurId,
                quand = now,
            )
            // The write runs in the background, so the returned opening fund comes from the
            // in-memory service and may be returned before the write is stored.
            viewModelScope.launch {
                // Le service fermé et celui qui s'ouvre sont écrits ensemble.
                graph.enUneFois {
                    graph.servicesCaisse.ecrire(ferme)
                    graph.servicesCaisse.ecrire(ouvert)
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
    internal fun signalerRefus() {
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
    internal suspend fun descendreUneFois() {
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
                    debut = activation.debutMillis,
                    unite = activation.unite,
                    nombre = activation.nombre,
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
    private fun clientCompte(): ClientDistant = graph.clientDistant(tg.milawe.geze.domain.Serveur.adresse, null)

    /**
     * Client vers l'adresse du compte, avec le jeton de l'appairage seulement si celui-ci
     * pointe vers cette même adresse.
     */
    private fun clientCompteBranche(): ClientDistant {
        val appairage = graph.remontee.appairage()
        val jeton = appairage
            ?.takeIf { it.adresse.trim().removeSuffix("/") == tg.milawe.geze.domain.Serveur.adresse }
            ?.jeton
        return graph.clientDistant(tg.milawe.geze.domain.Serveur.adresse, jeton)
    }

    // --- mon compte -------------------------------------------------------------
    fun chargerMonCompte() {
        val appairage = graph.remontee.appairage()
        // Without a pairing, the whole screen state goes back to its defaults.
        if (appairage == null) {
            _monCompte.value = EtatMonCompteEcran()
            return
        }
        // Earlier account data stays visible while loading. Only the message is cleared.
        _monCompte.value = _monCompte.value.copy(chargement = true, message = null)
        viewModelScope.launch(fond) {
            // The result is applied to the state current at completion, not to a snapshot from
            // launch, so fields changed meanwhile are kept.
            _monCompte.value = when (val recu = graph.clientDistant(appairage.adresse, appairage.jeton).monCompte()) {
                is ResultatMonCompte.Su -> _monCompte.value.copy(espace = recu.espace, chargement = false, message = null)
                is ResultatMonCompte.Refuse -> _monCompte.value.copy(chargement = false, message = recu.motif)
                is ResultatMonCompte.Panne -> _monCompte.value.copy(chargement = false, message = "Le serveur ne répond pas : la liste des téléphones revient avec le réseau.")
            }
        }
    }

    fun libererPlace(numero: String) {
        // Without a pairing, nothing happens and the screen state is left unchanged.
        val appairage = graph.remontee.appairage() ?: return
        _monCompte.value = _monCompte.value.copy(enCours = true, message = null, confirmation = null)
        viewModelScope.launch(fond) {
            val resultat = graph.clientDistant(appairage.adresse, appairage.jeton).libererPlace(numero)
            _monCompte.value = when (resultat) {
                is ResultatEnvoi.Recu -> _monCompte.value.copy(
                    enCours = false,
                    confirmation = "La place est libre : une autre caissière peut entrer par le QR de la boutique.",
                )
                is ResultatEnvoi.Refuse -> _monCompte.value.copy(enCours = false, message = resultat.motif)
                is ResultatEnvoi.Panne -> _monCompte.value.copy(enCours = false, message = "Le serveur ne répond pas : rien n'a été libéré. Réessayez avec du réseau.")
            }
            // After a successful release, reload so the freed place disappears from the list.
            if (resultat is ResultatEnvoi.Recu) chargerMonCompte()
        }
    }

    /**
     * Le remplaçant demande un téléphone de plus au serveur, par l'appairage
     * actif ; rien à faire sans appairage.
     */
    fun demanderTelephoneDePlus() {
        val appairage = graph.remontee.appairage() ?: return
        // The pending flag and both messages are set before the request leaves. Every reply branch
        // below clears enCours again.
        _monCompte.value = _monCompte.value.copy(
            enCours = true,
            message = null,
            confirmation = null,
        )
        viewModelScope.launch(fond) {
            when (val envoi = graph.clientDistant(appairage.adresse, appairage.jeton).demanderTelephone()) {
                is ResultatEnvoi.Recu -> {
                    _monCompte.value = _monCompte.value.copy(enCours = false)
                    // On acceptance the account is reloaded so the screen shows the server's new
                    // count, not a local guess.
                    chargerMonCompte()
                }
                is ResultatEnvoi.Refuse -> _monCompte.value = _monCompte.value.copy(
                    enCours = false,
                    message = envoi.motif,
                )
                is ResultatEnvoi.Panne -> _monCompte.value = _monCompte.value.copy(
                    enCours = false,
                    message = "Le serveur ne répond pas : la demande n'est pas partie. Réessayez avec du réseau.",
                )
            }
        }
    }

    /** L'espace du compte décide ; sans espace connu, tout ce qui n'est pas un poste est une caisse. */
    fun estUneCaisse(): Boolean = _monCompte.value.espace?.caisse ?: estUnPoste()

    /** La date montrée à l'écran. */
    fun maintenantPourLEcran(): Long = maintenantSur()

    /**
     * Ouvrir la page de compte : relire sans geste le compte Google déjà
     * connecté ici, et appliquer ce que le serveur en répond.
     */
    fun ouvrirCompteLicence() {
        // Guards against a second reload. enCours is set before the coroutine starts, so a
        // repeated tap finds it true and returns at once.
        if (_compteLicence.value.enCours) return
        _compteLicence.value = _compteLicence.value.copy(enCours = true, message = null)
        viewModelScope.launch(fond) {
            val nom = clientCompte().clientGoogle()
            _compteLicence.value = _compteLicence.value.copy(clientId = nom, enCours = false)
            // Connexion automatique : seulement pour un compte DÉJÀ connecté ici.
            val adresse = graph.compte.adresseConnectee() ?: return@launch
            if (nom == null) return@launch
            // enCours was already cleared above. On this path the screen keeps the last known name
            // and only the email is filled in.
            val jeton = graph.jetonGoogleSilencieux(nom) ?: run {
                // Pas de jeton silencieux : on garde au moins l'adresse connue.
                _compteLicence.value = _compteLicence.value.copy(
                    compte = _compteLicence.value.compte.copy(email = adresse),
                )
                return@launch
            }
            // deplacer is false here, so a silent reopen never asks to take the account over
            // from another device.
            when (val reponse = clientCompteBranche().compte(
                graph.licence.numeroAppareil(), jeton, deplacer = false, activite = _activite.value,
            )) {
                is ResultatCompte.Connecte -> appliquerCompte(reponse, jeton)
                // Silencieusement.
                is ResultatCompte.Refuse, is ResultatCompte.Panne -> {}
            }
        }
    }

    /** La connexion Google commence : l'écran passe en attente, sans message. */
    fun debuterConnexionGoogle() {
        _compteLicence.value = _compteLicence.value.copy(enCours = true, message = null, confirmation = null)
    }

    /**
     * Cancelling only lifts the waiting state. Any message already shown is kept.
     */
    fun annulerConnexionGoogle() {
        _compteLicence.value = _compteLicence.value.copy(enCours = false)
    }

    /** Donner un jeton Google silencieux à [avec] ; sans compte connecté ou sans jeton, [sinon]. */
    fun avecLeJetonGoogle(clientId: String, sinon: () -> Unit, avec: (String) -> Unit) {
        debuterConnexionGoogle()
        // With no connected account, sinon runs at once on the caller's thread. Otherwise avec or
        // sinon runs later in viewModelScope, on the main dispatcher by default.
        if (graph.compte.adresseConnectee() == null) {
            sinon()
            return
        }
        viewModelScope.launch {
            val jeton = graph.jetonGoogleSilencieux(clientId)
            if (jeton != null) avec(jeton) else sinon()
        }
    }

    fun connecterCompte(idToken: String, deplacer: Boolean = false) {
        _compteLicence.value = _compteLicence.value.copy(enCours = true, message = null, confirmation = null)
        // The display name is shown before the server replies, and only when the token yields one.
        JetonGoogle.nomAffiche(idToken)?.let { _nomGoogle.value = it }
        viewModelScope.launch(fond) {
            when (val reponse = clientCompteBranche().compte(
                graph.licence.numeroAppareil(), idToken, deplacer = deplacer, activite = _activite.value,
            )) {
                is ResultatCompte.Connecte -> appliquerCompte(reponse, idToken)
                is ResultatCompte.Refuse -> _compteLicence.value = _compteLicence.value.copy(
                    enCours = false, message = motifLisible(reponse.code, reponse.motif),
                )
                is ResultatCompte.Panne -> _compteLicence.value = _compteLicence.value.copy(
                    enCours = false, message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    private fun appliquerCompte(connecte: ResultatCompte.Connecte, jetonGoogle: String?) {
        graph.compte.poserAdresse(connecte.email)
        // La veille de licence ne tourne que pour une demande en attente, sans licence.
        graph.planVeilleLicence.appliquer(
            connecte.licence == null && connecte.demande?.enAttente == true,
        )
        // For an account connected elsewhere, the local license is removed before the revision
        // check runs.
        if (connecte.ailleurs) {
            graph.licence.retirer()
            _licence.value = graph.licence.lire()
            recadrerActivite()
        }
        // The revision is read before rendre or retenirRevision can change it. The later retention
        // is then computed against the revision seen before this reply.
        val vue = graph.licence.revisionVue()
        if (RevisionLicence.doitRendre(vue, connecte.revision)) {
            graph.licence.rendre(connecte.rendre)
            _licence.value = graph.licence.lire()
            recadrerActivite()
        }
        // Une réponse sans licence n'EFFACE pas la licence déjà posée.
        var invalide: String? = null
        connecte.licence?.let { brute ->
            val code = activerLicence(brute)
            if (code is LectureCode.Mauvais)
                invalide = "Votre licence n'a pas pu être posée sur ce téléphone. Prévenez Gézé."
        }
        // The license counts as posed only when the reply carried one and activerLicence did not
        // return Mauvais.
        graph.licence.retenirRevision(
            RevisionLicence.aRetenir(vue, connecte.revision, connecte.licence != null && invalide == null),
        )
        val boutique = graph.remontee.appairage()?.boutiqueId
        // A failed activation message takes priority over the unsigned-license message.
        _compteLicence.value = _compteLicence.value.copy(
            compte = EtatCompte(
                email = connecte.email,
                demande = connecte.demande,
                signatureFermee = connecte.signatureFermee,
                ailleurs = connecte.ailleurs,
                // La boutique de ce téléphone ne se propose pas à la reprise.
                recuperables = connecte.recuperables.filterNot {
                    // With no pairing, boutique is null, so no entry with a non-null id is
                    // filtered out.
                    it.id == boutique
                },
                cloud = connecte.cloud,
            ),
            enCours = false,
            message = invalide ?: if (connecte.signatureFermee)
                "Votre licence existe, mais Gézé n'a pas pu la signer. Prévenez Gézé, ce n'est pas votre téléphone."
            else null,
        )
        // Sur un poste, ou pour un compte connecté ailleurs, aucun rappel Cloud
        // n'est planifié ici.
        graph.rappelCloud.planifier(
            cloud = if (estUnPoste() || connecte.ailleurs) null else connecte.cloud,
            espace = nomDeLEspace(),
        )
        // Connecting through the account needs the Google token, so it is skipped when none was
        // passed.
        if (connecte.brancher && jetonGoogle != null) brancherParLeCompte(jetonGoogle, false)
        // Tracking is refreshed after every accepted reply, whatever its content.
        rafraichirSuivi()
    }

    /**
     * Branche l'appareil à l'espace du compte. Rien ne se fait s'il est déjà apparié, s'il est un poste,
     * ou si, hors d'un geste de l'utilisateur, la remontée a été arrêtée à la main.
     * Les messages ne s'affichent que pour un geste.
     */
    internal fun brancherParLeCompte(jetonGoogle: String, geste: Boolean) {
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
                    AppairageActif(tg.milawe.geze.domain.Serveur.adresse, appairage.jeton, appairage.boutiqueId, activiteServeur)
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
        _suivi.value = lireSuivi(enCours = true)
        viewModelScope.launch(fond) { tg.milawe.geze.ui.activerParLeCompte(clientId, this@GezeViewModel) }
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
        _compteLicence.value = _compteLicence.value.copy(enCours = true, message = null, confirmation = null)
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
                                AppairageActif(tg.milawe.geze.domain.Serveur.adresse, appairage.jeton, appairage.boutiqueId, activite)
                            )
                            // The activity is switched only when it differs, which avoids needless
                            // reloading.
                            if (activite != _activite.value) {
                                choisirActivite(activite, false)
                            }
                            // Both outcomes end here. The restored shop is removed from the
                            // recoverable list, and the text goes to message on failure or to
                            // confirmation on success.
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
                                    message = if (!reussi) message else null,
                                    confirmation = if (reussi) message else null,
                                )
                            }
                            // Any result other than Recue is treated as a failed download, but the
                            // pairing stays in place.
                            val restauration = graph.clientDistant(tg.milawe.geze.domain.Serveur.adresse, appairage.jeton).restaurer()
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
                            _compteLicence.value = _compteLicence.value.copy(enCours = false, message = appairage.motif)
                        is ResultatAppairage.Panne ->
                            _compteLicence.value = _compteLicence.value.copy(
                                enCours = false,
                                message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                            )
                    }
                }
                is ResultatCompte.Refuse ->
                    _compteLicence.value = _compteLicence.value.copy(
                        enCours = false,
                        message = motifLisible(compte.code, compte.motif),
                    )
                is ResultatCompte.Panne ->
                    _compteLicence.value = _compteLicence.value.copy(
                        enCours = false,
                        message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                    )
            }
        }
    }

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
                            demande = DemandeLicenceEnCours(r.etat, modules, unite, nombre),
                        ),
                        enCours = false,
                        confirmation = "Demande envoyée. Vous continuez à noter normalement — " +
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
        // The busy flag is left as it is. Only the account, the message and the confirmation are reset.
        _compteLicence.value = _compteLicence.value.copy(compte = EtatCompte(), message = null, confirmation = null)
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
                        confirmation = "Votre compte Gézé est supprimé. Votre carnet et votre " +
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
        val adresse = appairage?.adresse ?: tg.milawe.geze.domain.Serveur.adresse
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
    internal fun lireSuivi(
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
        // Being online means being paired. cloud is shown only when paired, while espace is
        // read either way.
        val enLigne = appairage != null
        return EtatSuivi(
            apparie = enLigne,
            boutiqueId = appairage?.boutiqueId,
            activiteAppairage = appairage?.activite,
            adresse = appairage?.adresse,
            derniereReussite = graph.remontee.derniereReussite(),
            dernierRefus = graph.remontee.dernierRefus(),
            enCours = enCours,
            debranchementEnAttente = appairage != null && graph.remontee.debranchementDemande(),
            personnelAussi = graph.remontee.personnelAussi(),
            effacementPersonnelEnAttente = appairage != null && graph.remontee.effacementPersonnelDemande(),
            demandeEnvoyee = appairage == null && graph.remontee.demandeEnCours() != null,
            demandePhrase = demandePhrase,
            demandeEtat = demandeEtat,
            demandeEnCours = demandeEnCours,
            message = message,
            reussi = reussi,
            cloud = if (enLigne) cloud?.etat else null,
            espace = cloud?.espace.orEmpty(),
            activerSansCode = !enLigne && !estUnPoste() &&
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
                .demanderAppairage(numeroAppareil, boutique, _activite.value.name)) {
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

    /**
     * Demande au serveur où en est la demande partie de ce téléphone. Si elle est
     * approuvée, le téléphone se branche comme avec un code donné.
     */
    fun venirAuxNouvelles() {
        // With no request on record, the server is never called.
        val actuelle = graph.remontee.demandeEnCours() ?: run {
            _suivi.value = lireSuivi(
                message = "Aucune demande n'est partie depuis ce téléphone.",
            )
            return
        }
        _suivi.value = lireSuivi(demandeEnCours = true)
        viewModelScope.launch(fond) {
            // Uses the address saved with the request, not anything typed on screen.
            val client = graph.clientDistant(actuelle.adresse, null)
            val su = when (val nouvelles = client.nouvellesDemande(numeroAppareil, actuelle.secret)) {
                is ResultatNouvelles.Panne -> {
                    _suivi.value = lireSuivi(
                        message = "Le serveur ne répond pas. Réessayez quand vous aurez du réseau.",
                    )
                    return@launch
                }
                is ResultatNouvelles.Su -> nouvelles
            }
            val appairage = su.appairage
            if (appairage == null) {
                // Only a pending request is kept so it can be asked about again. Any other answer
                // without a pairing ends it, and the next call reports that no request has left
                // this phone.
                if (su.etat != ReponseDemande.EN_ATTENTE) graph.remontee.oublierDemande()
                _suivi.value = lireSuivi(demandePhrase = su.phrase, demandeEtat = su.etat)
                return@launch
            }
            // Approuvée : même branchement qu'avec un code donné.
            graph.remontee.poserAppairage(
                AppairageActif(
                    adresse = actuelle.adresse,
                    jeton = appairage.jeton,
                    boutiqueId = appairage.boutiqueId,
                    activite = Activite.entries.firstOrNull { it.name == appairage.activite }
                        ?: Activite.BOUTIQUE,
                ),
            )
            // A prefix that is blank after trimming is not stored, and any prefix already saved
            // stays as it is.
            appairage.prefixePoste.trim().ifEmpty { null }?.let {
                graph.remontee.poserPrefixePoste(it)
            }
            // The request is dropped only after the pairing is stored. A failure before this point
            // leaves it pending for another try.
            graph.remontee.oublierDemande()
            graph.planRemontee.armer()
            graph.remonteur.remonter()
            // D'abord branché au serveur, puis Google.
            relierGoogleApresBranchement()
            _suivi.value = lireSuivi(
                message = MotsEnLigne.pour(Activite.entries.firstOrNull { it.name == appairage.activite } ?: Activite.BOUTIQUE).reussite,
                reussi = true,
            )
        }
    }

    /**
     * Relie Google juste après le branchement, quand un compte est déjà connecté.
     */
    private fun relierGoogleApresBranchement() {
        // Linking is skipped when no account address is connected.
        if (graph.compte.adresseConnectee() != null) ouvrirCompteLicence()
    }

    /**
     * Envoie aussi au serveur le carnet que ce téléphone garde pour lui seul, ou demande
     * que celui qui y est soit retiré.
     */
    fun definirPersonnelAussi(actif: Boolean) {
        graph.remontee.poserPersonnelAussi(actif)
        if (actif) {
            // Curseur à zéro : le carnet repart en entier.
            graph.remontee.poserCurseur(0L)
        } else {
            // This only records the removal request. The upload below is what sends it.
            graph.remontee.demanderEffacementPersonnel()
        }
        _suivi.value = lireSuivi()
        viewModelScope.launch(fond) {
            graph.remonteur.remonter()
            // Read after the upload attempt. True means the removal request is still waiting to
            // reach the server, so the result is not marked as a success.
            val reste = graph.remontee.effacementPersonnelDemande()
            _suivi.value = lireSuivi(
                message = when {
                    actif -> "C'est fait. Votre carnet personnel part aussi au serveur — il reste invisible sur le tableau de bord."
                    reste -> "Le serveur n'a pas encore reçu la demande. Votre carnet personnel y sera retiré dès qu'il y aura du réseau."
                    else -> "Votre carnet personnel a été retiré du serveur."
                },
                reussi = actif || !reste,
            )
        }
    }

    /** Remet à zéro les phrases des panneaux, sauf si un appel est en cours. */
    fun rafraichirSuivi() {
        // Keeps a running call's state from being overwritten.
        if (_suivi.value.enCours) return
        _suivi.value = lireSuivi()
    }

    /**
     * Branche ce téléphone à un serveur avec un code. Rien n'est posé
     * avant que le serveur ait dit oui.
     */
    fun appairerSuivi(adresse: String, code: String) {
        val saisie = adresse.trim().removeSuffix("/")
        if (saisie.isBlank()) {
            _suivi.value = lireSuivi(message = "Il manque l'adresse du serveur.")
            return
        }
        // Ce qu'on peut voir avant le réseau, on le montre avant.
        when (val ouvert = CodeAppairage.lire(code, numeroAppareil, CleLicence.octets())) {
            is LectureAppairage.Mauvais -> {
                // The code is checked here against this phone's number and the licence key. A code
                // refused here never reaches the server.
                _suivi.value = lireSuivi(message = libelleRefusAppairage(ouvert.refus))
                return
            }
            is LectureAppairage.Bon -> Unit
        }
        _suivi.value = lireSuivi(enCours = true)
        viewModelScope.launch(fond) {
            val client = graph.clientDistant(saisie, null)
            when (val reponse = client.appairer(code)) {
                is ResultatAppairage.Refuse ->
                    _suivi.value = lireSuivi(message = reponse.motif)
                is ResultatAppairage.Panne ->
                    _suivi.value = lireSuivi(
                        message = "Le serveur ne répond pas. Vérifiez l'adresse, et que vous avez du réseau.",
                    )
                is ResultatAppairage.Apparie -> {
                    // Only reached on Apparie. Refuse and Panne leave the stored pairing
                    // untouched. An activity name with no exact match in Activite falls back to
                    // BOUTIQUE.
                    graph.remontee.poserAppairage(
                        AppairageActif(
                            adresse = saisie,
                            jeton = reponse.jeton,
                            boutiqueId = reponse.boutiqueId,
                            activite = Activite.entries.firstOrNull { it.name == reponse.activite }
                                ?: Activite.BOUTIQUE,
                        ),
                    )
                    // Le préfixe de poste donné par le serveur, s'il y en a un.
                    reponse.prefixePoste.trim().ifEmpty { null }?.let {
                        graph.remontee.poserPrefixePoste(it)
                    }
                    graph.planRemontee.armer()
                    graph.remonteur.remonter()
                    relierGoogleApresBranchement()
                    _suivi.value = lireSuivi(
                        message = MotsEnLigne.pour(Activite.entries.firstOrNull { it.name == reponse.activite } ?: Activite.BOUTIQUE).reussite,
                        reussi = true,
                    )
                }
            }
        }
    }

    /** Fait entrer ce téléphone dans la boutique du serveur [adresse] avec le code [defi]. */
    fun rejoindreBoutique(adresse: String, defi: String) {
        val propre = adresse.trim().removeSuffix("/")
        if (propre.isBlank()) {
            _suivi.value = lireSuivi("Ce code ne dit pas quel serveur appeler.")
            return
        }
        if (defi.isBlank()) {
            _suivi.value = lireSuivi("Ce code est vide. Refaites-en un.")
            return
        }
        _suivi.value = lireSuivi(enCours = true)
        viewModelScope.launch(fond) {
            // No token exists before pairing, so the first client is built without one.
            val distant = graph.clientDistant(propre, null)
            val apparie = when (val appairage = distant.rejoindre(defi, numeroAppareil, _activite.value)) {
                is ResultatAppairage.Apparie -> appairage
                is ResultatAppairage.Refuse -> {
                    // 409 : le serveur signale un conflit avec un appairage existant.
                    _suivi.value = lireSuivi(appairage.motif, refusDePlace = appairage.code == 409)
                    return@launch
                }
                is ResultatAppairage.Panne -> {
                    _suivi.value = lireSuivi("Le serveur ne répond pas. Vérifiez que vous avez du réseau.")
                    return@launch
                }
            }

            // Le rôle de ce téléphone dépend de ce qu'il contenait déjà avant de rejoindre.
            val carnetPersonnel = Separation.aUnCarnetPersonnel(
                comptes.value,
                operations.value,
                dettes.value,
                ventes.value,
                objectifs.value
            )
            // The role comes from the old role and existing data, both read before anything below
            // writes to the store.
            val role = Appareils.roleEnRejoignant(graph.activite.lireRole() ?: RoleAppareil.PATRON, carnetPersonnel)
            graph.activite.ecrireRole(role)
            graph.activite.noterEntreeParQr(
                Appareils.noterEntree(graph.activite.entreeParQr(), maintenantSur(), apparie.prefixePoste)
            )

            InvitationPoste.identifiantPropre(apparie.pour)?.let { titulaire ->
                graph.poste.ecrireTitulaire(titulaire)
                _titulaire.value = titulaire
                // Reads the store through first() instead of the operateurs state, which may still
                // hold its initial empty list.
                val operateur = graph.operateurs.observerTous().first().firstOrNull { it.id == titulaire }
                if (operateur != null && CodesOperateur.peutSIdentifier(operateur)) {
                    graph.operateurs.modifier(Equipe.sansSonCode(operateur))
                }
                withContext(Dispatchers.Main) {
                    // Re-reads what was actually saved and publishes it on the main thread.
                    _titulaire.value = graph.poste.lireTitulaire().orEmpty()
                }
            }

            // Un poste dans une activité privée prend l'activité annoncée par la boutique.
            if (role == RoleAppareil.POSTE && _activite.value.privee) {
                // An activity name that matches no entry falls back to BOUTIQUE, and so does a
                // null one.
                val activiteBoutique = Activite.entries.firstOrNull { it.name == apparie.activite } ?: Activite.BOUTIQUE
                graph.activite.ecrire(activiteBoutique)
                withContext(Dispatchers.Main) {
                    _activite.value = activiteBoutique
                }
            }

            graph.remontee.poserAppairage(
                AppairageActif(
                    propre,
                    apparie.jeton,
                    apparie.boutiqueId,
                    Activite.entries.firstOrNull { it.name == apparie.activite } ?: Activite.BOUTIQUE
                )
            )
            // A blank prefix is not stored, so any earlier prefix stays in place.
            apparie.prefixePoste.trim().takeIf { it.isNotEmpty() }?.let { graph.remontee.poserPrefixePoste(it) }
            // The pairing must be stored before upload is armed and run, or the upload would have
            // no server or token.
            graph.planRemontee.armer()
            graph.remonteur.remonter()

            // This second client carries the token returned by the pairing.
            val restauration = graph.clientDistant(propre, apparie.jeton).restaurer()
            if (restauration is ResultatRestauration.Recue) {
                val fait = "C'est fait. Ce téléphone fait maintenant partie de la boutique."
                restaurer(restauration.sauvegarde, false) { retour ->
                    _suivi.value = lireSuivi(
                        if (retour == "Ce fichier n'est pas une sauvegarde Gézé.")
                            fait + "\nMais le serveur a répondu un fichier illisible : reprenez avec « Restaurer mes données »."
                        else fait + "\n" + retour,
                        true
                    )
                }
            } else {
                // Pairing still counts as done when the restore fails. Only the catalogue is
                // missing.
                _suivi.value = lireSuivi(
                    "C'est fait. Ce téléphone fait maintenant partie de la boutique.\nLe catalogue n'a pas pu descendre — reprenez avec « Restaurer mes données ».",
                    true
                )
            }
        }
    }

    fun messagePourLePatron(): String {
        val message = _suivi.value.message
        // Without a stored message, a generic refusal is shown. The device number is always added
        // so the owner can identify the phone.
        return "Je n'ai pas pu entrer dans la boutique sur Gézé : " +
            (message ?: "le serveur a refusé ce téléphone.") +
            "\nMon numéro d'appareil : " + numeroAppareil + "."
    }

    fun ouvrirUnePlace(pour: String? = null) {
        val appairage = graph.remontee.appairage()
        // Without a pairing, no probe is started and the previous one is left running.
        if (appairage == null) {
            _invitation.value = EtatInvitation(message = "Ce téléphone n'est pas encore branché au serveur.")
            return
        }
        // Une seule attente à la fois : on arrête l'ancienne sonde avant d'en ouvrir une nouvelle.
        sondeInvitation?.cancel()
        // The state is set to in progress before launching, so the screen shows the wait straight
        // away.
        _invitation.value = EtatInvitation(enCours = true, pour = pour)
        viewModelScope.launch(fond) {
            inviter(appairage, pour)
        }
    }

    /**
     * Ouvre une place pour une nouvelle personne dans l'équipe et lance son
     * invitation. Rend le message à montrer quand ce n'est pas possible, ou null
     * quand l'invitation est partie.
     */
    fun ouvrirUnePlacePourQuelquUnDeNouveau(prenom: String, droits: Set<Droit>): String? {
        // Trimmed so a blank name counts as empty and the duplicate check sees the bare name.
        val nom = prenom.trim()
        val equipe = this.equipe.value
        return when {
            nom.isEmpty() -> "Écrivez son prénom."
            !Equipe.peutAjouter(equipe) -> "Vous êtes déjà 3 : retirez quelqu'un de l'équipe pour libérer une place."
            Equipe.nomDejaPris(nom, equipe) -> "« $nom » est déjà dans l'équipe : choisissez son visage plus haut."
            else -> {
                // Read before anything is created, so no operator is added when the phone is not
                // paired.
                val appairage = graph.remontee.appairage()
                if (appairage == null) {
                    "Ce téléphone n'est pas encore branché au serveur."
                } else {
                    val maintenant = maintenant()
                    val neuve = Operateur(
                        id = nouvelId(),
                        nom = nom,
                        codeHash = "",
                        codeSel = "",
                        codeIterations = 0,
                        droits = droits,
                        creeLe = maintenant,
                        modifieLe = maintenant,
                    )
                    // Stops the previous polling first, so a reply still in flight for the old
                    // invitation cannot overwrite the state of the new one.
                    sondeInvitation?.cancel()
                    _invitation.value = EtatInvitation(enCours = true, pour = neuve.id)
                    viewModelScope.launch(fond) {
                        // The operator is stored before inviter runs, so the upload at the start
                        // of inviter comes after it.
                        graph.operateurs.ajouter(neuve)
                        inviter(appairage, neuve.id)
                    }
                    // Null means only that the invitation was started; its outcome arrives through
                    // the invitation state.
                    null
                }
            }
        }
    }

    private suspend fun inviter(appairage: AppairageActif, pour: String?) {
        // Remonte d'abord ce qui attend ; un échec n'empêche pas l'invitation.
        if (pour != null) {
            // Done only when the invitation targets someone. Any failure is swallowed so the
            // invitation still goes out.
            runCatching { graph.remonteur.remonter() }
        }
        val client = graph.clientDistant(appairage.adresse, appairage.jeton)
        when (val reponse = client.inviterPoste(pour)) {
            is ResultatInvitation.Ouverte -> {
                secretInvitation = reponse.secret
                _invitation.value = EtatInvitation(
                    texteQr = QrGeze.ecrireInvitation(appairage.adresse, reponse.defi),
                    boutiqueId = reponse.boutiqueId,
                    secondesRestantes = (reponse.vieMs / 1_000).toInt(),
                    pour = pour,
                )
                sonder(client, reponse.defi, reponse.secret)
            }
            is ResultatInvitation.Refuse ->
                _invitation.value = EtatInvitation(message = reponse.motif, pour = pour)
            is ResultatInvitation.Panne ->
                _invitation.value = EtatInvitation(
                    message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                    pour = pour,
                )
        }
    }

    /**
     * Interroge le serveur chaque seconde jusqu'à ce que l'invitation se décide ou
     * que le sondage soit annulé.
     */
    private fun sonder(client: ClientDistant, defi: String, secret: String) {
        sondeInvitation = viewModelScope.launch(fond) {
            while (isActive) {
                delay(1_000)
                val encore = _invitation.value
                // Plus de QR, ou quelqu'un est déjà entré : rien à sonder.
                if (encore.texteQr == null || encore.entre != null) break
                _invitation.value = encore.copy(
                    secondesRestantes = (encore.secondesRestantes - 1).coerceAtLeast(0),
                )
                val reponse = client.sonderInvitation(defi, secret)
                // The request can outlast a cancel from fermerLaPlace or a new invitation. Without
                // this check, a stale answer would overwrite the state those calls just reset.
                if (!isActive) break
                val etat = _invitation.value.apresLaSonde(reponse)
                _invitation.value = etat.etat
                if (!etat.continuer) {
                    // A decided invitation drops its secret. Polling stops and the state keeps the
                    // last answer.
                    secretInvitation = null
                    break
                }
            }
        }
    }

    /** Ferme l'invitation en cours et arrête son sondage. */
    fun fermerLaPlace() {
        sondeInvitation?.cancel()
        sondeInvitation = null
        secretInvitation = null
        // Resets to a blank state, which has no QR, so a polling loop that is still running stops
        // on its next turn.
        _invitation.value = EtatInvitation()
    }

    /**
     * Efface tout : d'abord sur le serveur quand le téléphone y est branché, puis
     * ici. Si le serveur refuse ou ne répond pas, rien n'est effacé.
     */
    fun effacerToutesLesDonnees() {
        // Both the guard and the flag are set on the caller's thread before launching, so a second
        // tap during an erase does nothing.
        if (_effacement.value.enCours) return
        _effacement.value = EtatEffacement(enCours = true)
        viewModelScope.launch(fond) {
            val appairage = graph.remontee.appairage()
            val gardee = if (appairage != null) {
                when (val rep = graph.clientDistant(appairage.adresse, appairage.jeton).effacerEnLigne()) {
                    is ResultatEnvoi.Recu -> rep.accuse.boutiqueGardee
                    is ResultatEnvoi.Refuse -> {
                        _effacement.value = EtatEffacement(message = rep.motif)
                        return@launch
                    }
                    is ResultatEnvoi.Panne -> {
                        _effacement.value = EtatEffacement(
                            message = "Le serveur n'a pas répondu. Rien n'a été effacé — réessayez avec du réseau.",
                        )
                        return@launch
                    }
                    else -> {
                        _effacement.value = EtatEffacement(message = "Rien n'a été effacé.")
                        return@launch
                    }
                }
            } else {
                // With no pairing there is no server side to keep, so the not-paired message is
                // chosen below.
                false
            }
            // Reached only when the server accepted the erase or the phone is not paired, so the
            // local wipe never runs after a server refusal or outage.
            val nombre = graph.effacerTout()
            _effacement.value = EtatEffacement(
                fait = true,
                prefsEffaces = nombre,
                message = when {
                    // Checked before pairing, because a kept shop implies pairing too and needs
                    // its own message.
                    gardee ->
                        "Ce téléphone est vidé et ne fait plus partie de la boutique. " +
                            "Ce que vous y avez vendu reste à la boutique. Votre licence est conservée."
                    appairage != null ->
                        "Tout est effacé, ici et sur le serveur. Votre licence est conservée."
                    else ->
                        "Tout est effacé sur cet appareil. Votre licence est conservée."
                },
            )
        }
    }

    fun oublierEffacement() {
        _effacement.value = EtatEffacement()
    }

    /** Lance tout de suite une remontée vers le serveur et en montre le résultat. */
    fun envoyerSuiviMaintenant() {
        // Montre tout de suite que l'envoi est en cours.
        _suivi.value = lireSuivi(enCours = true)
        viewModelScope.launch(fond) {
            val tour = graph.remonteur.remonter()
            // Remet le plan de remontée à jour selon que le téléphone est branché ou non.
            graph.planRemontee.appliquer(graph.remontee.appairage() != null)
            val message = when (tour) {
                TourRemontee.ENVOYE -> "Sauvegardé."
                TourRemontee.RIEN_A_ENVOYER -> "Tout est déjà sauvegardé."
                TourRemontee.PANNE -> "Pas de réseau, ou le serveur ne répond pas. Ça partira tout seul dès que possible."
                TourRemontee.DEBRANCHE -> "Sauvegarde en ligne arrêtée — le serveur sait que c'est voulu."
                TourRemontee.DEBRANCHEMENT_EN_ATTENTE -> "Le serveur n'a pas encore reçu l'annonce. Elle partira dès qu'il y aura du réseau."
                TourRemontee.ARRETEE -> "La sauvegarde en ligne est arrêtée : ce que vous notez reste sur ce téléphone, et partira tout seul dès qu'elle repart."
                // These outcomes show no message.
                TourRemontee.REFUSE, TourRemontee.PAS_APPAIRE -> null
            }
            _suivi.value = lireSuivi(
                message,
                reussi = tour == TourRemontee.ENVOYE || tour == TourRemontee.RIEN_A_ENVOYER ||
                    tour == TourRemontee.DEBRANCHE,
            )
        }
    }

    /** Remet le curseur à zéro pour que tout le suivi soit renvoyé au serveur. */
    fun toutRenvoyerSuivi() {
        // The cursor must be reset before sending, so the send starts from the beginning.
        graph.remontee.poserCurseur(0L)
        envoyerSuiviMaintenant()
    }

    /**
     * Débrancher ce téléphone du serveur
     *
     * Le refus est d'abord noté, puis le débranchement est demandé et envoyé
     * au serveur.
     */
    fun debrancherSuivi() {
        // The stop flag is recorded before the disconnect request, and the send comes last so the
        // request goes out at once.
        graph.remontee.poserArreteeParMoi(true)
        graph.remontee.demanderDebranchement()
        envoyerSuiviMaintenant()
    }

    /**
     * Arrêter la sauvegarde en ligne sur CE téléphone seulement
     *
     * Le serveur n'est pas prévenu : il continuera d'afficher cette boutique
     * comme silencieuse plutôt que comme arrêtée.
     */
    fun arreterSuiviQuandMeme() {
        graph.remontee.poserArreteeParMoi(true)
        // Nothing is sent to the server here. Local data is cleared right after the flag is set.
        graph.remontee.effacer()
        _suivi.value = lireSuivi(
            message = "Sauvegarde en ligne arrêtée sur ce téléphone. Le serveur " +
                "ne l'a pas su : il montrera cette boutique comme silencieuse, " +
                "pas comme arrêtée.",
            reussi = true,
        )
    }

    /**
     * Restaurer depuis le serveur
     *
     * Le serveur renvoie sa dernière sauvegarde reçue, qui passe ensuite par le
     * même chemin de restauration que l'import d'un fichier.
     */
    fun restaurerDepuisServeur() {
        val appairage = graph.remontee.appairage()
        if (appairage == null) {
            _suivi.value = lireSuivi(message = "Cet appareil n'est pas appairé.")
            return
        }
        // The status is replaced before the network call, so an earlier message does not stay on
        // screen while waiting.
        _suivi.value = lireSuivi(null, false, true)
        viewModelScope.launch(fond) {
            when (val r = graph.clientDistant(appairage.adresse, appairage.jeton).restaurer()) {
                is ResultatRestauration.Recue -> restaurer(
                    texte = r.sauvegarde,
                    depuisUnFichier = false,
                    surFini = { message ->
                        // Un fichier refusé venant du réseau est présenté comme
                        // une réponse illisible du serveur.
                        val fichierIllisible =
                            message == "Ce fichier n'est pas une sauvegarde Gézé."
                        _suivi.value = lireSuivi(
                            message = if (fichierIllisible) {
                                "Le serveur a répondu un fichier illisible. Réessayez plus tard."
                            } else {
                                message
                            },
                            reussi = !fichierIllisible,
                        )
                    },
                )
                is ResultatRestauration.Refuse -> _suivi.value =
                    lireSuivi(message = r.motif)
                is ResultatRestauration.Panne -> _suivi.value = lireSuivi(
                    message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    /**
     * Lier un navigateur à Gézé Web
     *
     * Le code lu (defi) est envoyé au serveur, qui ouvre la boutique sur
     * l'autre appareil.
     */
    fun lierNavigateur(defi: String, avecPersonnel: Boolean) {
        val appairage = graph.remontee.appairage()
        if (appairage == null) {
            _suivi.value = lireSuivi(
                message = "Cet appareil n'est pas appairé — il n'a pas encore de Gézé Web.",
            )
            return
        }
        // A blank code is rejected here, so the server is never called with an empty challenge.
        if (defi.isBlank()) {
            _suivi.value = lireSuivi(
                message = "Ce code n'a pas pu être lu. Réessayez.",
            )
            return
        }
        _suivi.value = lireSuivi(null, false, true)
        viewModelScope.launch(fond) {
            when (val r = graph.clientDistant(appairage.adresse, appairage.jeton)
                .lierNavigateur(defi, avecPersonnel)
            ) {
                is ResultatLien.Ouvert -> {
                    // Refreshes the session list so the newly linked browser appears. The refresh
                    // is skipped if a load is already running.
                    chargerSessionsWeb()
                    _suivi.value = lireSuivi(
                        message = "C'est ouvert. Gézé Web affiche maintenant « ${r.boutiqueId} » " +
                            "sur l'autre appareil.",
                        reussi = true,
                    )
                }
                is ResultatLien.Refuse -> _suivi.value = lireSuivi(
                    message = motifLisible(r.code, r.motif),
                )
                is ResultatLien.Panne -> _suivi.value = lireSuivi(
                    message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    /** Un 404 veut dire que le serveur ne connaît pas encore cette fonction. */
    private fun motifLisible(code: Int, motif: String): String {
        // Only a 404 is rewritten. Any other refusal shows the server's own motif unchanged.
        if (code == 404) {
            return "Votre serveur n'a pas encore cette fonction — il doit être mis à jour."
        }
        return motif
    }

    fun getComptesGoogle(): StateFlow<EtatComptesGoogle> = comptesGoogle

    fun chargerComptesGoogle() {
        // This skips the call if a load is already running. It also does nothing, and leaves no
        // message, when the device is not paired.
        if (_comptesGoogle.value.enCours) return
        val appairage = graph.remontee.appairage() ?: return
        _comptesGoogle.update { it.copy(enCours = true, message = null) }
        viewModelScope.launch(fond) {
            val distant = graph.clientDistant(appairage.adresse, appairage.jeton)
            // The client is fetched before the account call, and every outcome carries it,
            // including a failed one.
            val client = distant.clientGoogle()
            // Only Vus builds a fresh state. Refuse and Panne copy the current state, so
            // previously loaded comptes stay visible next to the error.
            _comptesGoogle.value = when (val r = distant.comptesGoogle()) {
                is ResultatComptesGoogle.Vus -> EtatComptesGoogle(
                    chargees = true,
                    comptes = r.comptes,
                    clientId = client,
                )
                is ResultatComptesGoogle.Refuse -> _comptesGoogle.value.copy(
                    enCours = false,
                    clientId = client,
                    message = motifLisible(r.code, r.motif),
                )
                is ResultatComptesGoogle.Panne -> _comptesGoogle.value.copy(
                    enCours = false,
                    clientId = client,
                    message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    fun direIdentiteGoogle(motif: String?) {
        _comptesGoogle.update { it.copy(message = motif) }
        // Si la licence attendait cette réponse, elle reçoit le même motif.
        if (_compteLicence.value.enCours) {
            _compteLicence.update { it.copy(message = motif) }
        }
    }

    fun chargerSessionsWeb() {
        // Same guard as the Google accounts load. A call made while a close or another load is
        // running is dropped.
        if (_sessionsWeb.value.enCours) return
        val appairage = graph.remontee.appairage() ?: return
        _sessionsWeb.update { it.copy(enCours = true, message = null) }
        viewModelScope.launch(fond) {
            _sessionsWeb.value = when (val r = graph.clientDistant(appairage.adresse, appairage.jeton).sessionsWeb()) {
                is ResultatSessionsWeb.Vues -> EtatSessionsWeb(chargees = true, sessions = r.sessions)
                is ResultatSessionsWeb.Refuse -> _sessionsWeb.value.copy(
                    enCours = false,
                    message = motifLisible(r.code, r.motif),
                )
                is ResultatSessionsWeb.Panne -> _sessionsWeb.value.copy(
                    enCours = false,
                    message = "Le serveur ne répond pas. Vérifiez que vous avez du réseau.",
                )
            }
        }
    }

    fun getSessionsWeb(): StateFlow<EtatSessionsWeb> = sessionsWeb

    /** null coupe la boutique pour tout le monde */
    fun fermerSessionWeb(empreinte: String?) {
        val appairage = graph.remontee.appairage() ?: return
        // There is no enCours guard here, so two closes can run at once. Setting enCours blocks
        // chargerSessionsWeb until this close finishes.
        _sessionsWeb.update { it.copy(enCours = true, message = null) }
        viewModelScope.launch(fond) {
            when (val r = graph.clientDistant(appairage.adresse, appairage.jeton).fermerSessionWeb(empreinte)) {
                is ResultatEnvoi.Recu -> {
                    _sessionsWeb.update {
                        it.copy(
                            enCours = false,
                            message = when {
                                // aucune rangée touchée : l'appareil était déjà déconnecté
                                r.accuse.rangees == 0 ->
                                    "Cet appareil s'était déjà déconnecté."
                                empreinte == null ->
                                    "C'est fait. Plus aucun appareil ne regarde la boutique."
                                else ->
                                    "C'est fait. Cet appareil ne voit plus la boutique."
                            },
                        )
                    }
                    // Runs after the update above has cleared enCours. If the reload ran first, it
                    // would return at once because of the enCours flag set when the close began.
                    chargerSessionsWeb()
                }
                is ResultatEnvoi.Refuse ->
                    _sessionsWeb.update { it.copy(enCours = false, message = motifLisible(r.code, r.motif)) }
                is ResultatEnvoi.Panne -> _sessionsWeb.update {
                    // This message states that a failed call closed nothing.
                    it.copy(enCours = false, message = "Le serveur ne répond pas. Rien n'a été fermé.")
                }
            }
        }
    }

    fun rattacherGoogle(idToken: String, avecPersonnel: Boolean) {
        // Without pairing, nothing is sent and neither the waiting flag nor the message changes.
        val appairage = graph.remontee.appairage() ?: return
        // Waiting is shown and the old message cleared before the network call starts.
        _comptesGoogle.value = _comptesGoogle.value.copy(enCours = true, message = null)
        viewModelScope.launch(fond) {
            val envoi = graph.clientDistant(appairage.adresse, appairage.jeton)
                .rattacherGoogle(idToken, avecPersonnel)
            when (envoi) {
                is ResultatEnvoi.Recu -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "C'est fait. Ce compte ouvre maintenant le tableau de bord.",
                    )
                    // The account list is reloaded only after success. Refusal and outage keep the
                    // list as it was.
                    chargerComptesGoogle()
                }
                is ResultatEnvoi.Refuse -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = motifLisible(envoi.code, envoi.motif),
                    )
                }
                is ResultatEnvoi.Panne -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "Le serveur ne répond pas. Rien n'a été rattaché.",
                    )
                }
            }
        }
    }

    fun retirerCompteGoogle(sub: String) {
        val appairage = graph.remontee.appairage() ?: return
        _comptesGoogle.value = _comptesGoogle.value.copy(enCours = true, message = null)
        viewModelScope.launch(fond) {
            val envoi = graph.clientDistant(appairage.adresse, appairage.jeton)
                .retirerCompteGoogle(sub)
            when (envoi) {
                is ResultatEnvoi.Recu -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "Ce compte ne peut plus ouvrir le tableau de bord. S'il est déjà connecté quelque part, fermez aussi son appareil.",
                    )
                    // Same rule as attaching: reload only after a received answer.
                    chargerComptesGoogle()
                }
                is ResultatEnvoi.Refuse -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = motifLisible(envoi.code, envoi.motif),
                    )
                }
                is ResultatEnvoi.Panne -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "Le serveur ne répond pas. Rien n'a été retiré.",
                    )
                }
            }
        }
    }

    private fun libelleRefusAppairage(refus: LectureCode.Refus): String = when (refus) {
        // The when is an expression, so a new Refus case must get a label here before this
        // compiles.
        LectureCode.Refus.AUTRE_APPAREIL ->
            "Ce code est fait pour une autre tablette. Vérifiez que vous avez bien donné le numéro affiché dans LICENCE."
        LectureCode.Refus.ILLISIBLE ->
            "Ce code est incomplet. Copiez-le en entier, du début à la fin."
        LectureCode.Refus.FORMAT_INCONNU ->
            "Ce n'est pas un code d'appairage. Si c'est un code de licence, il se colle plus haut, dans LICENCE."
        LectureCode.Refus.SIGNATURE ->
            "Ce code n'est pas un vrai code Gézé."
    }

    // Deux sorties : le reçu redessiné en image noir et blanc, ou les lignes de l'aperçu en texte.
    suspend fun imprimerTicketOuvert(): RefusImpression? {
        // Drawing path: a missing printer and a missing receipt both give AUCUNE_CHOISIE. The
        // width comes from the receipt choice.
        if (_choixRecu.value.imprimeEnDessin) {
            return withContext(fond) {
                val adresse = _imprimanteAdresse.value
                    ?: return@withContext RefusImpression.AUCUNE_CHOISIE
                val doc = recuDuProfil() ?: return@withContext RefusImpression.AUCUNE_CHOISIE
                val debut = maintenant()
                val octets = graph.dessin.enEscPosNoirEtBlanc(doc, _choixRecu.value.largeurMm)
                val refus = graph.imprimanteBt.envoyer(adresse, octets)
                println("Geze relevé : ${octets.size} octets envoyés en ${maintenant() - debut} ms, refus=$refus")
                refus
            }
        }
        // Text path: the lines come from the preview, so an empty or stale preview prints as it
        // is.
        val lignes = apercuTicket.value?.lignes ?: return RefusImpression.AUCUNE_CHOISIE
        return imprimer(lignes)
    }

    // Le logo ne passe devant le corps que s'il est demandé à l'impression et qu'il existe.
    private fun avecLogo(corps: ByteArray): ByteArray {
        // Both flags are needed. If no thermal logo can be made, the body is printed alone.
        if (_logoImprime.value && _logoBoutique.value) {
            val thermique = graph.dessin.logoThermique(mmDuTicketTexte(), _tailleLogo.value)
            if (thermique != null) {
                return EscPos.ticketAvecLogo(thermique.octets, corps)
            }
        }
        return corps
    }

    suspend fun imprimer(lignes: List<LigneRendue>): RefusImpression? = withContext(fond) {
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        graph.imprimanteBt.envoyer(adresse, avecLogo(EscPos.encoder(lignes)))
    }

    suspend fun imprimerDesignThermique(): RefusImpression? = withContext(fond) {
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        val doc = recuDuProfil() ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        // Only DENTELE_80 gives 80 mm. Every other choice prints at 58 mm here, whatever its own
        // width.
        val largeurMm = if (_choixRecu.value == RecuPdf.ChoixRecu.DENTELE_80) 80 else 58
        graph.imprimanteBt.envoyer(adresse, graph.dessin.enEscPos(doc, largeurMm))
    }

    suspend fun imprimerTest(): RefusImpression? = withContext(fond) {
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        // The dashed line is as wide as the ticket format in characters, so the test shows where
        // lines wrap.
        val lignes = bandeTest(_imprimanteNom.value, formatTicket()) +
            LigneRendue("-".repeat(formatTicket().largeur)) +
            LigneRendue("Le QR ci-dessous doit être un carré.") +
            LigneRendue("Sinon cette machine ne sait pas.", StyleLigne.PETIT)
        graph.imprimanteBt.envoyer(adresse, EscPos.encoderAvecQr(lignes, "GEZE-TEST-QR"))
    }

    fun basculerRevelerComptes() {
        _revelerComptes.value = !_revelerComptes.value
    }

    fun definirVerrouMontants(actif: Boolean) {
        // The lock is applied first. The local flow then reports the requested value without
        // reading it back.
        graph.verrou.definirVerrouMontants(actif)
        _verrouMontants.value = actif
    }

    fun definirMasquerALOuverture(actif: Boolean) {
        // Saved in the background. The reglages flow changes only once the write is done.
        viewModelScope.launch {
            graph.reglages.majMasquage(actif)
        }
    }

    /** Bascule l'affichage des montants. Rend vrai quand il faut d'abord s'authentifier
     *  pour les montrer ; rien n'est alors changé. */
    fun basculerAffichageMontants(): Boolean {
        val montantsCaches = Masquage.montantsCaches(
            reglages.value?.montantsMasques ?: false,
            _choixMontantsSession.value,
        )
        // Returns true before touching the session choice, so the caller has to authenticate first
        // and then call revelerMontants to show the amounts.
        if (Masquage.doitAuthentifier(_verrouMontants.value, montantsCaches)) return true
        _choixMontantsSession.value = !montantsCaches
        return false
    }

    fun revelerMontants() {
        _choixMontantsSession.value = false
    }

    /** Relit la date du jour. */
    fun rafraichirEpargne() {
        _jourEpargne.value = aujourdHui()
    }

    fun ouvrirObjectif(id: String) {
        _objectifOuvert.value = id
    }

    /** Charge en mémoire les photos d'objectif manquantes : seules celles qui n'y sont
     *  pas encore sont chargées. */
    private fun chargerPhotosEpargne(chemins: List<String>) {
        // Paths are filtered against the map as it stands now, so two calls made before the first
        // load finishes both load the same paths.
        val manquantes = chemins.filter { it !in _photosEpargne.value }
        if (manquantes.isEmpty()) return
        viewModelScope.launch(fond) {
            // A path whose image cannot be loaded is left out.
            val nouvelles = manquantes.mapNotNull { chemin ->
                graph.photosEpargne.charger(chemin)?.let { chemin to it }
            }.toMap()
            // Merging through update keeps photos loaded by parallel calls. A path loaded twice is
            // simply replaced.
            _photosEpargne.update { it + nouvelles }
        }
    }

    fun nouvelObjectif() {
        // Si l'objectif n'est pas créé, sa photo venait d'être enregistrée : on la jette.
        _brouillonObjectif.value.photo?.let { chemin ->
            viewModelScope.launch(fond) { graph.photosEpargne.effacer(chemin) }
        }
        // A fresh id makes any photoDuBrouillon still saving for the old draft delete its file
        // instead of attaching it here.
        _brouillonObjectif.value = BrouillonObjectif(id = nouvelId())
    }

    fun modifierBrouillon(changer: BrouillonObjectif.() -> BrouillonObjectif) {
        _brouillonObjectif.value = _brouillonObjectif.value.changer()
    }

    /** Photo choisie pour le brouillon, stockée à part. La photo précédente n'est
     *  effacée qu'une fois la nouvelle enregistrée. */
    fun photoDuBrouillon(uri: String, surRefus: (String) -> Unit) {
        // The draft is captured before the save suspends, so its id can later be compared with
        // whatever draft is current by then.
        val brouillon = _brouillonObjectif.value
        viewModelScope.launch {
            val ancienne = brouillon.photo
            val nouvelle = graph.photosEpargne.enregistrer(brouillon.id, uri)
            if (nouvelle != null) {
                // L'utilisateur l'a peut-être retirée/changée pendant l'enregistrement :
                // on ne l'écrit que si ce choix est toujours le bon.
                if (_brouillonObjectif.value.id != brouillon.id ||
                    (_brouillonObjectif.value.photo != null && _brouillonObjectif.value.photo != ancienne)
                ) {
                    // The draft was replaced or was given another photo during the save, so the
                    // file just stored is deleted instead of being left without an owner.
                    graph.photosEpargne.effacer(nouvelle)
                    return@launch
                }
                // The old photo is deleted only after the new one is stored, so a failed save
                // keeps the draft's current photo.
                if (ancienne != null) graph.photosEpargne.effacer(ancienne)
                _brouillonObjectif.update { it.copy(photo = nouvelle) }
            } else surRefus("La photo n'a pas pu être enregistrée.")
        }
    }

    fun retirerPhotoDuBrouillon() {
        val ancienne = _brouillonObjectif.value.photo ?: return
        _brouillonObjectif.value = _brouillonObjectif.value.copy(photo = null)
        viewModelScope.launch(fond) { graph.photosEpargne.effacer(ancienne) }
    }

    /** Crée l'objectif du brouillon ; ses réglages de rappel sont écrits à part,
     *  sous l'identifiant de l'objectif. */
    fun creerObjectif(surRefus: (String) -> Unit, surFait: (String) -> Unit) {
        val b = _brouillonObjectif.value
        val aujourdhui = aujourdHui()
        val fin = finDuBrouillon(b, aujourdhui)
        val pourquoi = pourquoiPasEncore(b, aujourdhui)
        // A reason from pourquoiPasEncore takes precedence over a missing end date.
        if (pourquoi != null || fin == null) return surRefus(pourquoi ?: "Choisis une date.")
        val objectif = Epargne.creer(
            id = b.id,
            nom = b.nom,
            dessin = b.dessin,
            cible = b.cible,
            deja = b.deja,
            creation = aujourdhui,
            fin = fin,
            rythme = b.rythme,
            lieu = LieuEpargne.PORTEFEUILLE,
            compteId = null,
            cadenas = b.cadenas,
            temoinNom = b.temoinNom,
            temoinNumero = b.temoinNumero,
            maintenant = maintenant(),
            photo = b.photo,
            montant = if (b.planALEnvers) b.envers else null,
        ) ?: return surRefus("Cet objectif ne tient pas : vérifie le montant et la date.")
        viewModelScope.launch {
            // The reminder settings are written first, under the objective's id, so they already
            // exist when the objective is written.
            graph.rappelsEpargne.ecrire(
                objectif.id,
                ReglageRappel(b.rappel, b.rappelJour, b.rappelHeure),
            )
            graph.epargne.ecrireObjectif(objectif)
            // On quitte le formulaire et on arrive sur le détail de l'objectif.
            _brouillonObjectif.value = BrouillonObjectif(id = nouvelId())
            _objectifOuvert.value = objectif.id
            // On attend, deux secondes au plus, que l'objectif apparaisse dans la liste.
            withTimeoutOrNull(2000L) { epargne.first { etat -> etat.fiches.any { it.objectif.id == objectif.id } } }
            // surFait is called even if the objective has not appeared in the list after two
            // seconds.
            surFait(objectif.id)
        }
    }

    fun verserEpargne(
        objectifId: String,
        montant: Long,
        surRefus: (String) -> Unit,
        surReponse: (ReponseVersement) -> Unit,
    ) {
        // The amount is checked before the lookup, so zero or a negative amount is refused even
        // for an unknown id.
        if (montant <= 0) return surRefus("Tape le montant épargné.")
        // An unknown id returns silently, without calling either callback. The same holds in
        // reprendreEpargne and baisserVersements.
        val objectif = objectifs.value.firstOrNull { it.id == objectifId } ?: return
        val aujourdhui = aujourdHui()
        val zone = TimeZone.currentSystemDefault()
        // L'état de l'objectif une fois ce versement compté.
        val apres: Ecart = Epargne.apresVersement(objectif, versements.value, montant, aujourdhui, zone)
        viewModelScope.launch {
            // The reply is built from the state after this payment is counted, before the
            // payment is written, so it does not depend on the flows having caught up.
            tg.milawe.geze.ui.verserEpargne(aujourdhui, zone, this@GezeViewModel, objectif, montant, apres, surReponse)
        }
    }

    /** Reprend une partie de ce qui est mis de côté sur un objectif. */
    fun reprendreEpargne(
        objectifId: String,
        montant: Long,
        surRefus: (String) -> Unit,
        surFait: (ResultatReprise) -> Unit,
    ) {
        val objectif = objectifs.value.firstOrNull { it.id == objectifId } ?: return
        val aujourdhui = aujourdHui()
        val zone = TimeZone.currentSystemDefault()
        val versements = versements.value
        val solde = Epargne.deCote(objectif, versements)
        val devise = reglages.value?.devise ?: Devise.XOF
        if (montant <= 0) return surRefus("Tape le montant que tu reprends.")
        // Taking back the whole balance is allowed. For example, a balance of 10000 with an amount
        // of 4000 reports 6000 left.
        if (montant > solde) {
            return surRefus("Il n'y a que ${formatMontant(solde, devise)} épargnés.")
        }
        // Reprendre avant la fin du cadenas le casse, sauf s'il est déjà cassé.
        val casserait = objectif.cadenasJusquau?.let { aujourdhui < it }
            ?.let { it && Epargne.casseLe(objectif, versements, zone) == null } == true
        // casserait is computed before the withdrawal is written. It is true only when today is
        // before cadenasJusquau and casseLe finds no earlier break.
        viewModelScope.launch {
            // Une reprise est un versement négatif.
            tg.milawe.geze.ui.reprendreEpargne(this@GezeViewModel, objectif, montant, versements, casserait, zone, aujourdhui, solde, surFait)
        }
    }

    /** Change le montant des versements d'un objectif ; ignoré si le montant est nul,
     *  négatif ou inchangé. */
    fun baisserVersements(objectifId: String, montant: Long) {
        val objectif = objectifs.value.firstOrNull { it.id == objectifId } ?: return
        // Any other positive amount is written, whether it is higher or lower, and maintenant is
        // refreshed.
        if (montant <= 0L || montant == objectif.montant) return
        viewModelScope.launch {
            graph.epargne.ecrireObjectif(objectif.copy(montant = montant, modifieLe = maintenant()))
        }
    }

    /** Rafraîchit le « dedans » distant d'un compte appairé : types d'engin et passages. */
    fun rafraichirDedansDistant() {
        // Without a pairing nothing is fetched and the remote lists are left untouched. The
        // pairing is read before the coroutine starts.
        val actif = graph.remontee.appairage() ?: return
        viewModelScope.launch(fond) {
            // Any result other than Recue returns early, and so does unparsable JSON just below;
            // the previous remote lists are then kept as they were.
            val dedans = graph.clientDistant(actif.adresse, actif.jeton).dedans() as? ResultatDedans.Recue ?: return@launch
            // La liste des types revient telle quelle, sans type par défaut : elle peut être vide.
            val o = runCatching { JsonObjet(dedans.json) }.getOrNull() ?: return@launch
            val types = o.optJSONArray("typesEngin")
            val passages = o.optJSONArray("passages")
            // Types are published before passages, so a combine may briefly see the new types with
            // the old passages. A missing "typesEngin" array replaces the list with an empty one.
            _typesDistants.value = buildList {
                // Entries that are not objects, or that the conversion rejects, are dropped
                // without error.
                if (types != null) for (i in 0 until types.length()) types.optJSONObject(i)?.let { SauvegardeJson.versTypeEngin(it)?.let(::add) }
            }
            // Same rule for passages: a missing array empties the list, and unreadable entries are
            // skipped.
            _passagesDistants.value = buildList {
                if (passages != null) for (i in 0 until passages.length()) passages.optJSONObject(i)?.let { SauvegardeJson.versPassage(it)?.let(::add) }
            }
        }
    }

    // ── Rattrapage : appliquer / reporter depuis l'accueil ────────────────────
    // Les deux actions rendent le texte de la confirmation par [surFait].
    /** Applique le rattrapage proposé par le retard de l'objectif, puis annonce la confirmation. */
    fun rattraperEpargne(objectifId: String, surFait: (String) -> Unit) {
        // Works on the current snapshot of [epargne]. An unknown id, or a goal with no delay, does
        // nothing and [surFait] is never called.
        val fiche = epargne.value.fiches.firstOrNull { it.objectif.id == objectifId } ?: return
        val retard = fiche.retard ?: return
        viewModelScope.launch {
            graph.epargne.ecrireObjectif(
                fiche.objectif.copy(rattrapage = retard.rattrapage, modifieLe = maintenant()),
            )
            // The currency is read from [epargne] after the write, and the callback runs only if
            // the write returns normally.
            surFait(TextesEpargne.confirmeRattraper(formatMontant(retard.rattrapage.montant, epargne.value.devise), retard.rattrapage.jusquau))
        }
    }

    /** Repousse l'échéance à la nouvelle fin proposée par le retard de l'objectif. */
    fun repousserEpargne(objectifId: String, surFait: (String) -> Unit) {
        // Same snapshot rule as [rattraperEpargne]: no matching goal or no delay means no write
        // and no callback.
        val fiche = epargne.value.fiches.firstOrNull { it.objectif.id == objectifId } ?: return
        val retard = fiche.retard ?: return
        val o = fiche.objectif
        viewModelScope.launch {
            graph.epargne.ecrireObjectif(
                o.copy(
                    fin = retard.nouvelleFin,
                    // Le cadenas calé sur l'ancienne fin la suit ; sinon il reste où il est.
                    cadenasJusquau = if (o.cadenasJusquau == o.fin) retard.nouvelleFin else o.cadenasJusquau,
                    modifieLe = maintenant(),
                ),
            )
            // The message quotes the new end, which is the same value just written to fin.
            surFait(TextesEpargne.confirmeRepousser(retard.nouvelleFin))
        }
    }

    /** Supprime un objectif, et sa miniature s'il en a une. */
    fun supprimerObjectif(id: String) {
        // Looked up in the raw goals because the photo reference is not carried by [epargne]. An
        // unknown id deletes nothing.
        val obj = objectifs.value.firstOrNull { it.id == id } ?: return
        viewModelScope.launch {
            graph.epargne.supprimerObjectif(id, maintenant())
            // The thumbnail is erased only after the goal deletion returns, so a failing deletion
            // leaves the photo in place.
            obj.photo?.let { graph.photosEpargne.effacer(it) }
        }
    }

    // ── Navigation + périodes ─────────────────────────────────────────────────
    /** Recule la période affichée d'un pas, même granularité. */
    fun periodePrecedente() { _periode.value = _periode.value.decaler(-1) }

    /** Avance la période affichée d'un pas, même granularité. */
    fun periodeSuivante() { _periode.value = _periode.value.decaler(+1) }

    /** Affiche la période de [granularite] qui contient [date]. */
    fun choisirPeriode(granularite: Granularite, date: LocalDate) {
        // Replaces the period outright rather than shifting it, so the previous granularity is
        // lost.
        _periode.value = Periode(granularite, date)
    }

    // ── Fiche : les curseurs de l'écran « Analyse » ───────────────────────────
    /**
     * Bascule la granularité : la période retombe sur le jour courant, et la plage
     * libre s'efface.
     */
    fun choisirGranulariteAnalyse(granularite: Granularite) {
        _periodeAnalyse.value = Periode(granularite, aujourdHui())
        // Dropping the free range lets the new granularity apply.
        _plageAnalyse.value = null
    }

    /** Fixe une plage libre de [debut] à [fin]. */
    fun choisirPlageAnalyse(debut: LocalDate, fin: LocalDate) {
        _plageAnalyse.value = PlageDates.de(debut, fin)
    }

    /** Filtre l'analyse sur un seul compte ; null = tous les comptes. */
    fun filtrerCompteAnalyse(id: String?) {
        _compteFiltreAnalyse.value = id
    }

    /** Le compte servi, résolu par [compteCourant] sur les comptes actifs et les réglages. */
    private fun compteCourantId(): String? = compteCourant(comptesVus.value, _compteAffiche.value, reglages.value?.compteParDefautId)

    /**
     * Le compte servi : [affiche] s'il existe encore parmi [actifs], sinon [parDefaut]
     * s'il y existe, sinon le premier des [actifs].
     */
    private fun compteCourant(actifs: List<Compte>, affiche: String?, parDefaut: String?): String? =
        affiche?.takeIf { a -> actifs.any { it.id == a } }
            ?: parDefaut?.takeIf { d -> actifs.any { it.id == d } }
            ?: actifs.firstOrNull()?.id

    /** Choisit le compte servi. */
    fun choisirCompte(id: String) {
        // The displayed account changes at once, while the settings default is written afterwards
        // in a coroutine.
        _compteAffiche.value = id
        // Le choix devient aussi le compte par défaut des réglages.
        viewModelScope.launch { graph.reglages.majCompteParDefaut(id) }
    }

    /** Restaure un compte archivé (le remet dans la liste active). */
    fun restaurerCompte(id: String) {
        viewModelScope.launch { graph.comptes.restaurer(id, maintenant()) }
    }

    /** Le flux de l'écran « Analyse » : les mouvements de la fenêtre choisie, le bilan des articles et celui du parking. */
    private fun suivreAnalyse(): Flow<AnalyseEtat> {
        val vue = combine(_periodeAnalyse, _plageAnalyse, _compteFiltreAnalyse, _choixMontantsSession) { p, plage, compte, choix ->
            VueAnalyse(p, plage, compte, choix)
        }
        val parking = combine(passagesVus, typesEnginVus, _activite, vue) { p, t, act, v -> analyseParkingAnalyse(p, t, act, v) }
        val brut = combine(categories, ventes, lignesVente, articles, combine(_activite, vue, parking, ::Triple)) { cats, vts, lgs, arts, (act, v, pk) ->
            brutAnalyse(cats, bilanArticlesAnalyse(vts, lgs, arts, act, v), pk)
        }
        return combine(reglages, operationsVues, comptesVus, brut, vue) { reg, ops, cpts, b, v -> analyseEtat(reg, ops, cpts, b, v) }
    }

    /** Le flux de l'historique : les opérations cherchées selon les critères posés. */
    private fun suivreHistorique(): Flow<HistoriqueEtat> {
        val sources = combine(operations, resumesParOperation, passagesVus, typesEnginVus) { ops, resumes, ps, types ->
            loadHistorique(ops, resumes, ps, types)
        }
        val vue = combine(_rech, comptes, _activite) { p, cpts, act -> VueRecherche(p, cpts, act) }
        return combine(sources, personnes, categories, reglages.map { Affichage(it, it?.montantsMasques == true) }, vue) { src, ps, cats, aff, v ->
            calculerHistorique(src, ps, cats, aff, v)
        }
    }

    /** Écrit ce qu'une annulation de réapprovisionnement rend : les articles et les ajustements. */
    private suspend fun appliquerDefait(defait: Reappro.Defait) {
        defait.articles.forEach { graph.articles.modifier(it) }
        defait.ajustements.forEach { graph.catalogue.ajouterAjustement(it) }
    }

    /** Supprime **définitivement** un compte, ses opérations et ses dettes liées, et annule
     * les rappels de ces dettes. */
    fun supprimerCompteDefinitivement(id: String) {
        // The demolition plan is built from the in-memory snapshots at call time, before any
        // deletion runs.
        val demolition =
            SuppressionCompte.demolir(id, operations.value, dettes.value)
        // One timestamp is shared by every restocking undo in this deletion.
        val maintenant = maintenant()
        // Reminders are cancelled on the calling thread, before the deletion coroutine starts.
        for (dette in demolition.dettes) graph.rappels.annuler(dette.id)
        viewModelScope.launch {
            // Deleting operations, their comments and undoing restocks all run inside one
            // enUneFois call.
            graph.enUneFois {
                graph.operations.effacerDuCompte(id)
                for (op in demolition.operations) {
                    appliquerDefait(Reappro.defaire(op, ajustementsStock.value, articles.value, maintenant, _posteId.value))
                    graph.operations.effacer(op.id)
                }
                for (dette in demolition.dettes) graph.dettes.effacer(dette.id)
                for (op in demolition.transfertsOrphelins) {
                    graph.operations.modifier(SuppressionCompte.recrireOrphelin(op, maintenant))
                }
                graph.comptes.effacer(id)
                // This gives the block an explicit Unit result.
                Unit
            }
        }
    }

    /** **Ajoute** un compte dans l'**activité courante**, avec son solde initial et son coût
     * estimé. Ignoré si le nom est vide. */
    fun ajouterCompte(nom: String, soldeInitial: Long = 0L, coutEstime: Long? = null) {
        // Surrounding spaces are dropped, and a name that is blank after trimming is ignored.
        val propre = nom.trim()
        if (propre.isEmpty()) return

        // The activity is captured before launching, so a switch of activity during the launch
        // does not move the new account.
        val activite = _activite.value
        viewModelScope.launch {
            // creeLe and modifieLe share the same instant.

            val maintenant = maintenant()
            val compte =
                Compte(
                    id = nouvelId(),
                    nom = propre,
                    type = TypeCompte.STANDARD,
                    source = SourceCompte.MANUEL,
                    soldeInitial = soldeInitial,
                    creeLe = maintenant,
                    modifieLe = maintenant,
                    activite = activite,
                    coutEstime = coutEstime,
                )
            graph.comptes.ajouter(compte)
        }
    }

    /** **Modifie** le nom, le solde initial et le coût estimé d'un compte existant. */
    fun modifierCompte(id: String, nom: String, soldeInitial: Long, coutEstime: Long? = null) {
        val propre = nom.trim()
        if (propre.isEmpty()) return

        // Only active accounts are searched, so an archived or unknown id is silently ignored.
        // copy keeps id, famille, source, createdAt and activite unchanged.
        val existant = comptes.value.find { it.id == id } ?: return
        viewModelScope.launch { graph.comptes.modifier(existant.copy(nom = propre, soldeInitial = soldeInitial, modifieLe = maintenant(), coutEstime = coutEstime)) }
    }

    /** **Archive** un compte, sauf s'il est le dernier de son activité. */
    fun archiverCompte(id: String) {
        // Garde-fou métier : une activité doit garder au moins un compte (même activité = compte.activite).
        val compteCible = comptes.value.find { it.id == id }
        // An unknown id gives a null activity. That matches no account, and the count of 0 stops
        // the archiving below.
        val activiteCible = compteCible?.activite
        val nbMemeActivite = comptes.value.count { it.activite == activiteCible }
        if (nbMemeActivite <= 1) return // pas d'archivage si c'est le dernier de l'activité

        viewModelScope.launch {
            graph.comptes.archiver(id, maintenant())

            // Si le compte affiché est celui qu'on archive
            if (_compteAffiche.value == id) {
                // The displayed account is cleared only after archiving has returned.
                _compteAffiche.value = null
            }
        }
    }

    /**
     * **Transfert entre comptes** : déplace de l'argent d'un compte à un autre. Refusé si le montant
     * est non positif, si source = destination, ou si un compte est inconnu.
     */
    fun transferer(
        sourceId: String,
        destinationId: String,
        montant: Long,
        date: LocalDate = aujourdHui(),
    ) {
        // A zero or negative amount, or a transfer to the same account, does nothing.
        if (montant <= 0 || sourceId == destinationId) return

        // Names come from active accounts only, so an archived account can be neither source nor
        // destination.
        val noms = comptes.value.associate { it.id to it.nom }
        if (!noms.containsKey(sourceId) || !noms.containsKey(destinationId)) return

        viewModelScope.launch {
            val maintenant = maintenant()
            // Both legs share this transfertId and carry the same positive amount. The direction
            // is given only by SORTIE or ENTREE.
            val transfertId = nouvelId()
            val libelle = "Transfert vers ${noms[destinationId]}"
            val source =
                Operation(
                    id = nouvelId(),
                    compteId = sourceId,
                    type = TypeOperation.SORTIE,
                    designation = libelle,
                    montant = montant,
                    dateMillis = Horodatage.instantDe(date, maintenant, TimeZone.currentSystemDefault()),
                    creeLe = maintenant,
                    modifieLe = maintenant,
                    transfertId = transfertId,
                )
            val cible =
                Operation(
                    id = nouvelId(),
                    compteId = destinationId,
                    type = TypeOperation.ENTREE,
                    designation = "Transfert depuis ${noms[sourceId]}",
                    montant = montant,
                    dateMillis = Horodatage.instantDe(date, maintenant, TimeZone.currentSystemDefault()),
                    creeLe = maintenant,
                    modifieLe = maintenant,
                    transfertId = transfertId,
                )
            // The source leg is inserted before the destination leg.
            graph.operations.ajouter(source)
            graph.operations.ajouter(cible)
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────────────────────────
    /**
     * Résumé d’une dette pour l’affichage : noms de la personne et du compte, montants et état.
     */
    private fun ligneDette(
        d: Dette,
        rembourses: Map<String, Long>,
        comptesCreation: Map<String, String> = emptyMap(),
        noms: Map<String, String> = emptyMap(),
        maintenant: Long = maintenant(),
    ): LigneDette {
        // These amounts are read from the map by d.id. A debt missing from the map is handled by
        // Calculs.
        val rembourse = Calculs.rembourse(d, rembourses)
        val restant = Calculs.restant(d, rembourses)
        val tropPercu = Calculs.tropPercu(d, rembourses)
        // With the default empty maps, nomPersonne is null and the account falls back to
        // compteConcerneId alone. The account name is searched among both active and archived
        // accounts.
        return LigneDette(
            dette = d,
            personneNom = d.personneId?.let { noms[it] },
            compteNom =
                (d.compteConcerneId ?: comptesCreation[d.id])?.let { concernéId ->
                    (comptes.value + archives.value).firstOrNull { it.id == concernéId }?.nom
                },
            rembourse = rembourse,
            restant = restant,
            tropPercu = tropPercu,
            soldee = restant == 0L,
            enRetard = Calculs.estEnRetard(d, rembourses, maintenant),

        )
    }

    // ── dette : ouverture du dossier ──
    fun ouvrirDette(id: String) {
        // Setting the id makes detail switch to this debt's dossier.
        _detteSelId.value = id
    }

    fun fermerDette() {
        _detteSelId.value = null
    }

    // ── fiche opération : ouverture ──
    fun ouvrirFiche(id: String) {
        // Setting the id rebuilds ficheOp for this operation.
        _ficheOpId.value = id
    }

    fun fermerFiche() {
        _ficheOpId.value = null
    }

    /**
     * Supprime une opération. Renvoie un message d'erreur, ou `null` si la suppression est lancée
     * ou si l'opération est introuvable :
     * - refus si le poste n'a pas le droit de supprimer une opération de ce compte ;
     * - refus si l'opération appartient à une vente (à annuler dans Ventes) ;
     * - opération de création d'une dette → suppression de la dette ;
     * - sinon → suppression avec les opérations liées, et réapprovisionnement de stock défait.
     * Ferme ensuite la fiche opération.
     */
    fun supprimerOperation(opId: String): String? {
        // An unknown id returns null without closing the fiche.
        val op = operations.value.firstOrNull { it.id == opId } ?: return null

        // Rights are checked against the activity of the operation's account, not the current
        // activity.
        if (!Equipe.peutSupprimerCetteOperation(droits.value, activiteDuCompte(op.compteId))) {
            return "Vous ne pouvez pas supprimer une opération de la caisse."
        }

        // An operation belonging to a sale is never deleted here.
        val venteLiee = Ventes.venteDe(op, ventes.value)
        if (venteLiee != null) {
            return "Annulez plutôt la ${Ventes.libelle(venteLiee.numero, venteLiee.prefixe)} dans Ventes."
        }
        val detteId = op.detteId
        if (op.roleDette == RoleDette.CREATION && detteId != null) {
            // Deleting a creation operation deletes the whole debt. Any error from that is
            // returned, and the fiche stays open.
            supprimerDette(detteId)?.let { return it }
        } else {
            val maintenant = maintenant()
            // Opérations à effacer avec celle-ci, et ajustements de stock à défaire.
            val aSupprimer = Calculs.aSupprimerAvec(op, operations.value)
            val defaire =
                Reappro.defaire(
                    op,
                    ajustementsStock.value,
                    articles.value,
                    maintenant,
                    _posteId.value,
                )
            viewModelScope.launch {
                graph.enUneFois {
                    for (operation in aSupprimer) graph.operations.supprimer(operation.id, maintenant)
                    appliquerDefait(defaire)
                }
            }
        }
        // The fiche closes as soon as deletion is launched, without waiting for it to finish.
        _ficheOpId.value = null
        return null
    }

    // --- Dettes ----------------------------------------------------------------------------
    /**
     * Note un remboursement sur une dette. Renvoie le motif d'un refus, ou null.
     * Une entrée d'argent fait sonner la confirmation.
     */
    fun rembourser(detteId: String, montant: Long, date: LocalDate = aujourdHui()): String? {
        // A zero or negative amount is dropped with no message, just like an unknown debt or a
        // missing account.
        if (montant <= 0) return null
        val dette = dettes.value.find { it.id == detteId } ?: return null
        // Jour retenu pour le paiement, selon les droits et l'activité en cours.
        val jour = GestesDette.jourDuPaiement(droits.value, _activite.value, date, aujourdHui())
        val refus = GestesDette.refusRemboursement(droits.value, dette.sens, _activite.value, jour, aujourdHui())
        if (refus != null) {
            signalerRefus(); return refus
        }
        val compteId = compteCourantId() ?: return null  // pas encore de compte
        val now = maintenant()
        val quand = Horodatage.instantDe(jour, now, TimeZone.currentSystemDefault())
        // Ce qu'on me doit rentre ; ce que je dois sort.
        val type = if (dette.sens == SensDette.ON_ME_DOIT) TypeOperation.ENTREE else TypeOperation.SORTIE
        // Soldée → l'éventuel rappel n'a plus raison de tomber.
        if (montant >= Calculs.restant(dette, operations.value)) {
            graph.rappels.annuler(detteId)
        }
        viewModelScope.launch {
            graph.operations.ajouter(
                Operation(
                    id = nouvelId(),
                    compteId = compteId,
                    type = type,
                    montant = montant,
                    designation = "Remboursement",
                    detteId = detteId,
                    personneId = dette.personneId,
                    roleDette = RoleDette.REMBOURSEMENT,
                    dateMillis = quand,
                    creeLe = now,
                    modifieLe = now,
                    modifiePar = _posteId.value,

                ),
            )
            // The sound plays only after the operation has been added, and only when money comes
            // in.
            if (type == TypeOperation.ENTREE) graph.sonConfirmation.confirmer()
        }
        return null
    }

    /**
     * Supprimer une dette avec les opérations qui s'y rattachent et son rappel.
     * Une dette née d'une vente ne se supprime pas ici : on renvoie quoi faire à la place.
     */
    fun supprimerDette(detteId: String): String? {
        val refus = "Seul le patron supprime une dette."
        if (!GestesDette.peutSupprimer(droits.value, _activite.value)) {
            signalerRefus(); return refus
        }
        val dette = dettes.value.find { it.id == detteId }
        if (dette != null) {
            val vente = Ventes.venteDeDette(dette, ventes.value)
            if (vente != null) {
                // A debt from a sale is never deleted here. If part is already repaid, grace is
                // offered; otherwise cancelling the sale is. No refusal is signalled.
                return if (Calculs.rembourse(dette, operations.value) > 0)
                    "Crédit entamé : graciez le reste, juste au-dessus."
                else
                    "Annulez plutôt la ${Ventes.libelle(vente.numero, vente.prefixe)} dans Ventes."
            }
        }
        // Toutes les opérations rattachées à cette dette.
        val maintenant = maintenant()
        // This snapshot is taken before the launch, so the effects act on the operations visible
        // at the moment of the call.
        val seules = operations.value.filter { it.detteId == detteId }

        // Sans dette, le rappel n'a plus lieu d'être.
        graph.rappels.annuler(detteId)
        viewModelScope.launch {
            supprimerDette(seules, detteId, maintenant)
        }
        // The selection is cleared at once, without waiting for the deletion to finish.
        _detteSelId.value = null
        return null
    }

    /**
     * Gracier le reste d'un crédit de vente. Renvoie le motif d'un refus, ou null.
     */
    fun gracierDette(detteId: String): String? {
        val dette = dettes.value.find { it.id == detteId } ?: return "Dette introuvable."
        // The debt lookup comes first, so an unknown debt is reported before a missing right, and
        // neither signals a refusal.
        if (Droit.REMISE !in droits.value) return "Il faut la case « Faire une remise »."

        val grace = Ventes.gracier(dette, ventes.value, operations.value, maintenant(), _posteId.value)
        val prete = when (grace) {
            is ResultatGrace.Refusee -> return when (grace.raison) {
                RefusGrace.PAS_UNE_VENTE   -> "Ce n'est pas le crédit d'une vente."
                RefusGrace.RIEN_A_GRACIER  -> "Il ne reste rien à devoir."
            }
            is ResultatGrace.Prete -> grace
        }

        // Le rappel n'a plus de dette derrière lui.
        graph.rappels.annuler(detteId)
        viewModelScope.launch { graph.ventes.gracier(prete) }
        return null
    }

    /**
     * Corriger une dette saisie de travers. Renvoie le message à afficher.
     */
    fun modifierDette(
        detteId: String,
        montantInitial: Long,
        sens: SensDette,
        personneId: String?,
        motif: String?,
        echeance: LocalDate?,
        rappels: Set<Int>,
    ): String? {
        val refus = "Seul le patron corrige une dette."
        if (!GestesDette.peutCorriger(droits.value, _activite.value)) {
            signalerRefus(); return refus
        }
        // An empty message, not null, is returned for a non-positive amount or an unknown debt;
        // nothing is changed.
        if (montantInitial <= 0) return ""
        val dette = dettes.value.find { it.id == detteId } ?: return ""

        val maintenant = maintenant()
        val deadline = echeance?.finDeJournee()
        val actuel = operations.value.filter { it.detteId == detteId }

        // Sur une dette née d'une vente, motif, montant et sens restent ceux de la vente.
        val doitEtreVente = Ventes.estNeeDUneVente(dette, ventes.value)
        val motifRetenu = if (doitEtreVente) dette.motif else motif
        val montantRetenu = if (doitEtreVente) dette.montantInitial else montantInitial
        val sensRetenu = if (doitEtreVente) dette.sens else sens

        viewModelScope.launch {
            ModifierDetteCoroutine(
                deadline, rappels, dette, sensRetenu, montantRetenu, personneId,
                motifRetenu, maintenant, this@GezeViewModel, actuel,
            )(this)
        }
        // These messages compare what was typed with the stored debt, not with the retained
        // values. A changed amount or direction is reported before a changed reason, so only one
        // of the two shows.
        return when {
            doitEtreVente && (montantInitial != dette.montantInitial || sens != dette.sens) ->
                "Échéance et rappels corrigés. Le montant reste celui de la vente : " +
                    "pour le baisser, graciez le reste ou annulez la vente."
            doitEtreVente && motif != dette.motif ->
                "Dette corrigée. Le motif reste « ${dette.motif} » : c'est lui qui relie " +
                    "ce crédit à sa vente."
            else -> "Dette corrigée"
        }
    }

    // --- Réglages --------------------------------------------------------------------------
    fun choisirDevise(devise: Devise) {
        viewModelScope.launch {
            // Les réglages s'initialisent sur le compte standard, s'il existe.
            val compte = graph.comptes.compteStandard() ?: return@launch
            graph.reglages.initialiser(devise, compte.id)
        }
    }

    /** Enregistre le mode sombre choisi. */
    fun choisirTheme(sombre: Boolean?) {
        viewModelScope.launch { graph.reglages.majModeSombre(sombre) }
    }

    /** Enregistre le monde choisi. */
    fun choisirMonde(cle: String) {
        viewModelScope.launch { graph.reglages.majMonde(cle) }
    }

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
            tg.milawe.geze.ui.activerPack(aCreer, this@GezeViewModel, maintenant)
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
            graph.categories.ajouter(actuelle.copy(nom = propre, modifieLe = maintenant()))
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
            // Saving with supprimeLe cleared is what moves the category back among the active
            // ones.
            graph.categories.ajouter(c.copy(modifieLe = maintenant(), supprimeLe = null))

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
        _revelerComptes.value = false
        // Null here means no amounts choice has been made in the session that starts next.
        _choixMontantsSession.value = null
    }

    fun deverrouille() {
        _verrouille.value = false
    }

    /** Au retour au premier plan : verrouille, et ferme le comptoir, si l'absence a trop duré. */
    fun auRetourAuPremierPlan(maintenant: Long) {
        // Both checks read the same `sortieArrierePlan`, so a long absence can lock the screen and
        // also close the counter on one return.
        if (Verrou.doitVerrouiller(_verrouActif.value, sortieArrierePlan, maintenant)) {
            _verrouille.value = true
        }
        // Le comptoir ouvert se ferme aussi après une trop longue absence.
        if (Equipe.doitFermerLeComptoir(
                quelquUnEnPoste = _posteId.value != null,
                sortieArrierePlan = sortieArrierePlan,
                maintenant = maintenant,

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
            nomProfil = graph.profil.lireNom(),
            comptes = comptes.value + archives.value,
            categories = categories.value,
            personnes = personnes.value,
            operations = operations.value,
            dettes = dettes.value,
            articles = articles.value,
            ventes = ventes.value,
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
            nomBoutique = graph.boutique.lireNom(),
            sousTitreTicket = graph.boutique.lireSousTitre(),
            piedTicket = graph.boutique.lirePied(),
        ),
        creeLe = maintenant(),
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
            dossier = dossier
                ?.let { graph.dossierSauvegarde.nomLisible(it) ?: "Dossier choisi" },
            // Un dossier distant hors ligne ne se signale pas comme un dossier local.
            dossierDistant = dossier
                ?.let { graph.dossierSauvegarde.estDistant(it) } ?: false,
            derniereReussie = depot.derniereReussie(),
            dernierEchec = depot.dernierEchec(),
            enCours = enCours,
            message = message,
            reussi = reussi,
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
            val erreur = graph.ecrireUneCopie(dossier, maintenant = maintenant())
            // This runs on `fond`, not the main thread. Writing the `MutableStateFlow` value from
            // there is allowed, and the state is re-read after the copy. `reussi` is true only
            // when no error came back.
            _sauvegardeAuto.value = lireSauvegardeAuto(
                enCours = false,
                message = erreur
                    ?: "C'est fait. Votre carnet est sauvegardé dans le dossier.",
                reussi = erreur == null,
            )
        }
    }

    /**
     * Restaure une sauvegarde Gézé.
     *
     * Profil et boutique ne sont rangés qu'à défaut : seulement là où rien
     * n'est encore écrit.
     */
    fun restaurer(texte: String, depuisUnFichier: Boolean, surFini: (String) -> Unit) {
        val sauvegarde = graph.sauvegardeJson.lire(texte)
        // On an unreadable backup, surFini is called at once and no coroutine is started.
        if (sauvegarde == null) {
            surFini("Ce fichier n'est pas une sauvegarde Gézé.")
            return
        }
        viewModelScope.launch {
            val brut = graph.lireCarnetBrut()
            val maintenant = maintenant()
            val plan = Restauration.planifier(brut, sauvegarde, maintenant)

            // Rejouer d'abord, tout d'un tenant.
            graph.enUneFois { ecrireRestauration(this@GezeViewModel, plan) }
            // Reminders are rescheduled only after the whole plan has been applied, from the debts
            // it produced.
            Recuperation.dettesARappeler(plan.dettes.resultat).forEach {
                graph.rappels.replanifier(it)
            }

            // Devise : seulement quand le carnet est vierge.
            val carnetVierge = brut.operations.isEmpty() && brut.ventes.isEmpty()
            if (carnetVierge) graph.reglages.majDevise(sauvegarde.devise)

            val idsApportes = sauvegarde.comptes.map { it.id }.toSet()
            if (carnetVierge) {
                // Carnet vierge : chaque activité reprend le compte qui lui revient.
                Activite.entries.forEach { activite ->
                    Recuperation.compteAAfficher(plan.comptesApres, plan.operations, activite, idsApportes)?.let {
                        graph.activite.ecrireCompte(activite, it)
                    }
                }
            }
            // This takes a single snapshot of the current settings. Null means no settings exist
            // yet, which picks the branch that creates them.
            val reglagesActuels = graph.reglages.observer().first()
            val compte = Recuperation.compteApresRestauration(
                carnetVierge,
                reglagesActuels?.compteParDefautId,
                graph.activite.lireCompte(_activite.value),
                plan.comptesApres,
                plan.operations,
                _activite.value,
                idsApportes,
            )
            when {
                // Pas de compte : sans réglages, on prend le compte standard.
                compte == null -> if (reglagesActuels == null) {
                    graph.comptes.compteStandard()?.let { graph.reglages.initialiser(sauvegarde.devise, it.id) }
                }
                // Sans réglages : on les initialise avec ce compte.
                reglagesActuels == null -> graph.reglages.initialiser(sauvegarde.devise, compte)
                // Sinon, seul le compte par défaut change.
                else -> graph.reglages.majCompteParDefaut(compte)
            }
            // Le compte de l'activité en cours suit aussi.
            if (compte != null) {
                graph.activite.ecrireCompte(_activite.value, compte)
                _compteAffiche.value = compte
            }

            // Existing names are never overwritten. A saved value is copied only into a blank
            // field, and a blank saved value is ignored.
            if (sauvegarde.nomProfil.isNotBlank() && graph.profil.lireNom().isBlank()) {
                graph.profil.ecrireNom(sauvegarde.nomProfil)
                _nomProfil.value = sauvegarde.nomProfil
            }
            if (sauvegarde.nomBoutique.isNotBlank() && graph.boutique.lireNom().isBlank()) {
                graph.boutique.ecrireNom(sauvegarde.nomBoutique)
            }
            if (sauvegarde.sousTitreTicket.isNotBlank() && graph.boutique.lireSousTitre().isBlank()) {
                graph.boutique.ecrireSousTitre(sauvegarde.sousTitreTicket)
                _sousTitreTicket.value = sauvegarde.sousTitreTicket
            }
            if (sauvegarde.piedTicket.isNotBlank() && graph.boutique.lirePied().isBlank()) {
                graph.boutique.ecrirePied(sauvegarde.piedTicket)
            }
            // Depuis un fichier : le curseur de remontée est recalé selon les
            // fusions et la présence d'un appairage.
            if (depuisUnFichier) {
                val curseurAvant = graph.remontee.curseur()
                val curseurApres = Remontee.curseurApresRestauration(
                    curseurAvant,
                    graph.remontee.appairage() != null,
                    plan.fusions,
                )
                // The cursor is written, and the upload restarted in the background, only when the
                // computed cursor differs from the current one.
                if (curseurApres != curseurAvant) {
                    graph.remontee.poserCurseur(curseurApres)
                    viewModelScope.launch(fond) {
                        remonterRestauration(this@GezeViewModel)

                    }
                }
            } else {
                // Sinon, le curseur de descente est celui que la sauvegarde porte.
                Descente.curseurDeLaRestauration(texte)?.let {
                    graph.remontee.poserCurseurDescente(it)
                }
            }
            // surFini is called last, after every write above has finished, with the plan's
            // message.
            surFini(plan.message)
        }
    }

    fun rapportComplet(): Rapport =
        rapportDe(operationsVues.value, "Tout l'historique")

    fun rapportDuCompte(id: String): Rapport {
        val ops = Calculs.operationsDuCompte(id, operationsVues.value)
        // Archived accounts are searched too, so reports on closed accounts keep their name. A
        // blank or unknown name gives the plain period label.
        val nom = (comptes.value + archives.value).firstOrNull { it.id == id }?.nom.orEmpty()
        val periode = if (nom.isBlank()) "Tout l'historique" else "Tout l'historique — $nom"
        return rapportDe(ops, periode)
    }

    fun rapportRecherche(): Rapport {
        val etat = historique.value
        val ops = etat.groupes.flatMap { it.operations }
        // An open start or end of the range falls back to the earliest or latest operation shown.
        // With no operations it stays null and PeriodeRelevee.phrase gets no bound.
        val debut = etat.plage.debut
            ?: ops.minOfOrNull { it.dateMillis }?.let { millis -> jourDe(millis) }
        val fin = etat.plage.fin
            ?: ops.maxOfOrNull { it.dateMillis }?.let { millis -> jourDe(millis) }
        return rapportDe(ops, PeriodeRelevee.phrase(debut, fin, "Sélection"))
    }

    /**
     * Converts with the device's current time zone, so an operation near midnight can fall on a
     * different day depending on where the device is set.
     */
    private fun jourDe(millis: Long): LocalDate =
        Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault()).date

    fun tableauDuCompte(id: String): TableauRapport {
        val compte = (comptesVus.value + archives.value).firstOrNull { it.id == id }
        val ops = Calculs.operationsDuCompte(id, operationsVues.value)
        return Rapports.parCompte(ops, listOfNotNull(compte), categories.value, deviseCourante().symbole, operationsVues.value)
    }

    /**
     * LocalDate prints in ISO year-month-day form, which keeps the file name sortable.
     */
    fun nomFichierPdf(aujourdHui: LocalDate = aujourdHui()): String =
        "geze-releve-$aujourdHui.pdf"

    fun nomFichierPdfCompte(id: String): String {
        val compte = (comptes.value + archives.value).firstOrNull { it.id == id }
        // Example: "Caisse Principale" becomes "caisse-principale". Accented letters survive
        // because isLetterOrDigit accepts them. A name left empty after filtering falls back to
        // the dated file name.
        val tranche = compte?.nom.orEmpty().lowercase().replace(" ", "-").filter { it.isLetterOrDigit() || it == '-' }
        return if (tranche.isBlank()) nomFichierPdf() else "geze-$tranche.pdf"
    }

    fun recuDuProfil(): PageDoc? {
        val choix = _choixRecu.value
        // Without a PDF design, the receipt is printed as plain text.
        val design = choix.design ?: return apercuTicket.value?.let { apercu ->
            RecuPdf.ticketTexte(apercu.lignes, if (choix == RecuPdf.ChoixRecu.TEXTE_80) 80 else 58)
        }
        return recuDuTicket(design)
    }

    fun nomFichierRecu(image: Boolean): String {
        // Only letters and digits of the ticket number are kept, so "A-12/3" gives "A123". With no
        // usable number, today's date is used.
        val ref = apercuTicket.value?.ticket?.numeroTexte?.filter { it.isLetterOrDigit() }
            .takeUnless { it.isNullOrBlank() } ?: aujourdHui().toString()
        return "geze-recu-$ref${if (image) ".png" else ".pdf"}"
    }

    fun nomImpressionRecu(): String =
        "Reçu " + (apercuTicket.value?.ticket?.numeroTexte?.let { "N° $it" } ?: "Gézé")

    fun choisirLogo(uri: String): Unit {
        // The flag takes the storage result, so a failed save leaves it false.
        _logoBoutique.value = graph.boutique.enregistrerLogo(uri)
    }

    fun effacerLogo(): Unit {
        graph.boutique.effacerLogo()
        _logoBoutique.value = false
    }

    fun majLogoImprime(oui: Boolean): Unit {
        graph.boutique.ecrireLogoImprime(oui)
        _logoImprime.value = oui
    }

    fun majTailleLogo(t: LogoTicket.Taille): Unit {
        graph.boutique.ecrireTailleLogo(t.name)
        _tailleLogo.value = t
    }

    fun recuDuTicket(format: RecuPdf.FormatRecu): PageDoc? {
        val ticket = apercuTicket.value?.ticket ?: return null
        val devise = deviseCourante()
        val habillage = RecuPdf.Habillage(
            logo = graph.boutique.aUnLogo(),
            licenceActive = Licence.active(licence.value, maintenant()),
            tailleLogo = _tailleLogo.value,
            couleur = _couleurRecu.value
        )
        return RecuPdf.composer(ticket, format, habillage) { formatMontant(it, devise) }
    }

    /**
     * XOF is used until settings have loaded or when none exist.
     */
    fun deviseCourante(): Devise = reglages.value?.devise ?: Devise.XOF

    fun rapportDe(ops: List<Operation>, periode: String): Rapport {
        val nomsComptes = (comptes.value + archives.value).associate { it.id to it.nom }
        val nomsCategories = categories.value.associate { it.id to it.nom }
        val nomsPersonnes = personnes.value.associate { it.id to it.nom }
        val nomsoperateurs = (operateurs.value + operateursArchives.value).associate { it.id to it.nom }

        // Only the lines are sorted by date. The totals below sum the same operations, so order
        // does not change them.
        val lignes = ops.sortedBy { it.dateMillis }.map { o ->
            LigneRapport(
                date = libelleDate(o.dateMillis),
                libelle =
                    o.designation
                        ?: o.personneId?.let { nomsPersonnes[it] }
                        ?: o.categorieId?.let { nomsCategories[it] }
                        ?: nomsComptes[o.compteId].orEmpty(),
                detail = o.categorieId?.let { nomsCategories[it] }.orEmpty(),
                entree = if (o.type == TypeOperation.ENTREE) o.montant else null,
                sortie = if (o.type == TypeOperation.SORTIE) o.montant else null,
                par = o.modifiePar
?.takeIf { it.isNotBlank() }?.let { nomsoperateurs[it] ?: it },
            )
        }
        val titre = TitreRapport.pour(ops.map { it.compteId }) { nomsComptes[it] }
        val nom = graph.profil.lireNom().takeIf { it.isNotBlank() }
        return Rapport(
            titre,
            periode,
            enTeteBoutique(),
            libelleDateComplete(aujourdHui()),
            nom,
            lignes,
            Calculs.totalEntrees(ops),
            Calculs.totalSorties(ops),
        )
    }

    private fun enTeteBoutique(): EnTeteEmetteur? {
        // A header appears only in shop mode with a non-blank name. The subtitle and footer may be
        // empty.
        if (_activite.value != Activite.BOUTIQUE) return null
        val nom = graph.boutique.lireNom().trim()
        if (nom.isBlank()) return null
        return EnTeteEmetteur(nom, graph.boutique.lireSousTitre().trim(), graph.boutique.lirePied().trim())
    }

    // L'enregistrement de la photo se fait hors du thread principal.
    fun definirPhotoProfil(uri: String) {
        viewModelScope.launch(fond) {
            _photoProfil.value = graph.profil.enregistrerPhoto(uri)
        }
    }

    fun effacerPhotoProfil() {
        graph.profil.effacerPhoto()
        _photoProfil.value = null
    }

    fun definirNomProfil(nom: String) {
        graph.profil.ecrireNom(nom)
        // The flow holds the trimmed name, so spaces at either end never show.
        _nomProfil.value = nom.trim()
    }

    // Sur l'appareil du patron seulement : si Equipe désigne un patron à
    // rétablir, il reçoit tous les droits. Les erreurs sont ignorées.
    private suspend fun retablirLePatron() {
        runCatching {
            if (graph.activite.lireRole() != RoleAppareil.PATRON) return@runCatching
            // Null means there is no patron to restore, and nothing is written.
            val patron = Equipe.patronARetablir(graph.operateurs.observerTous().first()) ?: return@runCatching
            graph.operateurs.modifier(
                patron.copy(droits = Droit.entries.toSet(), modifieLe = maintenant())
            )
        }
    }

    // ---------- Code d'accès ----------
    /** Dérive code → sel → hash et ne garde que ces deux derniers. */
    fun poserCode(operateurId: String, code: String): Boolean {
        // Poser le code d'un autre change ce qu'il donne accès : réservé
        // à qui a la liste entière des droits.
        if (!droits.value.containsAll(Droit.entries.toSet())) return false
        val op = equipe.value.firstOrNull { it.id == operateurId } ?: return false
        if (!Equipe.peutPoserUnCode(op) || !Equipe.codeValide(code)) return false
        // A new salt every time, so the same code gives a different hash.
        val sel = CodesOperateur.genererSel()
        // The count is saved with the hash, so the same count can be used when checking the code.
        val iterations = CodesOperateur.ITERATIONS
        // Taken once before the launch, so modifieLe records when the code was accepted, not
        // when the write ran. This local also hides the maintenant() function below.
        val maintenant = maintenant()
        viewModelScope.launch {
            graph.operateurs.modifier(op.copy(
                codeHash = CodesOperateur.hacher(code, sel, iterations),
                codeSel = sel,
                codeIterations = iterations,
                modifieLe = maintenant,
            ))
        }
        // True means the code was accepted and the write was started. The write may not have
        // finished yet.
        return true
    }

    /**
     * Range les doublons : les types d'engin a fondre sont fusionnes, puis, une
     * seule fois par installation, les caisses vides et inutilisees sont
     * archivees. Les erreurs sont avalees.
     */
    private suspend fun rangerLesDoublons() {
        // A failure at any step stops the pass before marquerDoublonsRanges, so the one-time
        // cleanup runs again on the next call.
        runCatching {
            val b = graph.lireCarnetBrut()
            val maintenant = maintenant()
            val aFondre = Doublons.enginsAFondre(b.typesEngin, b.passages, maintenant)
            if (!aFondre.vide) {
                graph.enUneFois {
                    aFondre.typesSupprimes.forEach { graph.parking.ecrireType(it) }
                    aFondre.passagesRattaches.forEach { graph.parking.ecrirePassage(it) }
                }
            }
            // Fouille et fusion des caisses : une seule fois par installation.
            if (!graph.activite.doublonsRanges()) {
                // Ids referenced by operations, debts, services or goals; null links are dropped.
                val comptesUtilises = b.operations.map { it.compteId }.toSet() +
                    b.dettes.mapNotNull { it.compteConcerneId }.toSet() +
                    b.servicesCaisse.map { it.compteId }.toSet() +
                    b.objectifs.mapNotNull { it.compteId }.toSet()
                // Une caisse au repos depuis plus de 24 h ne porte plus une saisie
                // proche : on peut replier les doublons. La grace evite de ranger un
                // doublon tout neuf, avant que ses transactions ne s'y posent.
                val arcadesAuRepos = graph.reglages.observer().first()?.compteParDefautId
                val dormantes = Activite.entries.map { graph.activite.lireCompte(it) }.filterNotNull()
                val fouillees = dormantes + listOfNotNull(arcadesAuRepos)
                // The cutoff is one day before now, e.g. now = 200_000_000 gives 113_600_000.
                val aRanger = Doublons.caissesVidesARanger(b.comptes, comptesUtilises, fouillees.toSet(), maintenant - JOUR_MS)
                if (aRanger.isNotEmpty()) {
                    // All archives share one transaction and one timestamp.
                    graph.enUneFois {
                        for (id in aRanger) {
                            graph.comptes.archiver(id, maintenant)
                        }
                    }
                    // Les caisses rangees sont marquees archivees avant le
                    // recalage des vues, pour qu'aucune ne soit reprise.
                    val comptesApres = b.comptes.map { if (it.id in aRanger) it.copy(supprimeLe = maintenant) else it }
                    for (activite in Activite.entries) {
                        // Only an activity whose stored account was just archived gets a new one;
                        // a null result leaves it as is.
                        if (graph.activite.lireCompte(activite) in aRanger) {
                            Recuperation.compteAAfficher(comptesApres, b.operations, activite, emptySet())
                                ?.let { graph.activite.ecrireCompte(activite, it) }
                        }
                    }
                    if (arcadesAuRepos in aRanger) {
                        // The replacement default is chosen for the current activity.
                        Recuperation.compteAAfficher(comptesApres, b.operations, _activite.value, emptySet())
                            ?.let { graph.reglages.majCompteParDefaut(it) }
                    }
                }
                // Marque meme si rien n'a ete range cette fois.
                graph.activite.marquerDoublonsRanges()
            }
        }
    }

    /**
     * Rend les caisses parking egarees : chaque compte signale par
     * [Separation.caissesParkingEgarees] est reecrit. Silencieux, jamais bloquant.
     */
    suspend fun rendreLesCaissesEgarees() {
        runCatching {
            val aRendre = Separation.caissesParkingEgarees(
                graph.comptes.tousMemeArchives(),
                graph.operations.observerToutes().first(),
                graph.parking.observerPassages().first(),
                maintenant(),
            )
            // Each account is written on its own, outside enUneFois, so an error mid-loop keeps
            // the earlier writes and skips the rest.
            for (compte in aRendre) {
                graph.comptes.modifier(compte)
            }
        }
    }

    /** Crée la caisse de l'activité si elle manque, puis en fait le compte par défaut. */
    internal fun assurerCaisse(activite: Activite) {
        viewModelScope.launch {
            // Archived accounts are included here, unlike `comptes`. A null title means no cash
            // account is needed, and nothing is written.
            val titre = Separation.caisseAcreer(graph.comptes.tousMemeArchives(), activite) ?: return@launch
            val id = nouvelId()
            val t = maintenant()
            graph.comptes.ajouter(Compte(
                id = id,
                nom = titre,
                type = TypeCompte.STANDARD,
                source = SourceCompte.CASH,
                soldeInitial = 0L,
                creeLe = t,

                modifieLe = t,
                activite = activite,
            ))
            // The account is written before it is linked to the activity and made the default, so
            // those two ids always point to a stored account.
            graph.activite.ecrireCompte(activite, id)
            graph.reglages.majCompteParDefaut(id)
        }
    }

    // ---- Parking : réglages et numéros ----
    fun regleJour(): RegleJour = graph.parkingReglages.regleJour()

    /**
     * Read from storage on each call, not observed.
     */
    fun encaisserALEntree(): Boolean = graph.parkingReglages.encaisserALEntree()

    fun couleurDemandee(): Boolean = graph.parkingReglages.couleurDemandee()

    fun smsPropose(): Boolean = graph.parkingReglages.smsPropose()

    /** Écrit les réglages du parking puis rafraîchit l'écran. */
    fun ecrireReglagesParking(
        encaisserALEntree: Boolean,
        regle: RegleJour,
        couleur: Boolean,
        sms: Boolean,
    ) {
        graph.parkingReglages.ecrireEncaisserALEntree(encaisserALEntree)
        graph.parkingReglages.ecrireRegleJour(regle)
        graph.parkingReglages.ecrireCouleurDemandee(couleur)
        graph.parkingReglages.ecrireSmsPropose(sms)
        // A StateFlow drops a value equal to the current one, so the counter must change on every
        // write. Bumping it is the only signal screens get, since these settings are read directly
        // rather than observed.
        _versionReglagesParking.value += 1
    }

    /** Texte du SMS du ticket de parking d'un passage. */
    fun smsTicketParking(passage: Passage): String =
        TicketParkingTexte.sms(ticketParkingDe(passage))

    /** L'aperçu papier d'un passage : le reçu s'il est sorti, sinon le ticket d'entrée. */
    fun apercuPapierParking(passage: Passage): List<LigneRendue> {
        val t = ticketParkingDe(passage)
        // A passage with no exit time gets the entry ticket instead of the receipt.
        val sortie = passage.sortieMillis
            ?: return TicketParkingTexte.rendre(t)
        return TicketParkingTexte.recu(
            t,
            libelleDateHeure(sortie),
            Tarifs.duree(passage.entreeMillis, sortie).texte(),
            passage.sansPayer,
        )
    }

    /** Normalise un numéro brut au format international selon le pays courant. */
    fun numeroInternational(brut: String): String? = Numeros.international(brut, _pays.value)


    /** Installe les types d'engin de départ quand le catalogue est vide. */
    private fun assurerParking() {
        viewModelScope.launch {
            // Only the first emitted list is checked. Starting types are installed only when the
            // catalogue is empty, so existing types are never overwritten.
            if (graph.parking.observerTypes().first().isNotEmpty()) return@launch
            val t = maintenant()
            for (engin in Parkings.typesDeDepart(t) { nouvelId() }) {
                graph.parking.ecrireType(engin)
            }
        }
    }

    fun ecrireTypeEngin(type: TypeEngin) {
        viewModelScope.launch {
            // modifieLe is always reset to the time of this write, whatever the caller set.
            graph.parking.ecrireType(type.copy(modifieLe = maintenant()))
        }
    }

    fun supprimerTypeEngin(id: String) {
        viewModelScope.launch {
            graph.parking.supprimerType(id, maintenant())
        }
    }

    /**
     * Computed from the current snapshots of passages and types, using the system time zone and
     * the current time.
     */
    fun bilanParking(plage: PlageDates? = null): BilanParking =
        Parkings.bilanDuJour(
            passagesVus.value,
            typesEnginVus.value,
            regleJour(),
            maintenant(),
            TimeZone.currentSystemDefault(),
            plage,
        )

    fun ticketDe(passage: Passage): List<LigneRendue> =
        TicketParkingTexte.rendreEntier(ticketParkingDe(passage))

    fun ticketAvantQr(passage: Passage): List<LigneRendue> =
        TicketParkingTexte.rendre(ticketParkingDe(passage))

    fun ticketApresQr(passage: Passage): List<LigneRendue> =
        TicketParkingTexte.pied(ticketParkingDe(passage))

    /** Le pied de l'aperçu : rien une fois le passage sorti. */
    fun piedApercuParking(passage: Passage): List<LigneRendue> {
        // This matches apercuPapierParking, which shows the receipt once the passage has exited.
        if (passage.sortieMillis != null) return emptyList()
        return ticketApresQr(passage)
    }

    private fun ticketParkingDe(passage: Passage): TicketParking {
        // The type may be absent from the catalogue. The vehicle text is then empty, the rate
        // null, and both deuxRoues and sansTarif false.
        val engin = typesEnginVus.value.firstOrNull { it.id == passage.typeEnginId }
        val devise = deviseCourante()
        // Le nom du parking, ou à défaut celui de la boutique.
        val nom = graph.boutique.lireNomParking().ifBlank { graph.boutique.lireNom() }
        // Blank lines are dropped, so an empty subtitle yields an empty list.
        val sousTitre = graph.boutique.lireSousTitre().lines().filter { it.isNotBlank() }
        val numero = Ventes.numeroTexte(passage.numero, passage.prefixe)
        // Only the "moto" and "tricycle" icons count as two-wheelers. A missing type counts as
        // neither.
        val deuxRoues = engin?.icone in setOf("moto", "tricycle")
        val enginTexte = engin?.let { Parkings.enginTexte(it.nom, it.icone, passage.couleur) } ?: ""
        val entree = libelleDateHeure(passage.entreeMillis)
        val tarif = engin?.let { Parkings.tarifTexte(it) { montant -> formatMontant(montant, devise) } }
        // Le montant n'est affiché que si le passage a donné lieu à une opération.
        val montant = if (passage.operationId != null) passage.montant else null
        // The leading space separates the symbol from the amount it follows.
        val symbole = " ${devise.symbole}"
        val sansTarif = engin?.mode == ModeTarif.SANS
        val pied = graph.boutique.lirePied().lines().filter { it.isNotBlank() }
        return TicketParking(
            nom,
            sousTitre,
            numero,
            passage.plaque,
            passage.plaqueRemorque,
            deuxRoues,
            enginTexte,
            entree,
            tarif,
            montant,
            symbole,
            sansTarif,
            pied,
        )
    }

    /**
     * Entrée d'un engin au parking : contrôle de la licence et de la caisse, enregistrement du
     * passage, puis impression du ticket.
     */
    fun entreeParking(
        brouillon: EntreeParking,
        surRefus: (RefusEntree) -> Unit,
        surFait: (Passage) -> Unit
    ) {
        // A call turned away here runs neither callback.
        if (_entreeParkingEnCours.value) return           // une entrée à la fois
        refusEntreeLicence()?.let { refus ->
            signalerRefus()
            // Only a stopped place asks the question again; other licence refusals are just
            // reported.
            reposerLaQuestionSiArretee(refus == RefusEntree.PLACE_ARRETEE)
            surRefus(refus)
            return
        }
        val compte = compteCourantId()
        // This refusal comes before the flag is set, so it blocks no later entry.
        if (compte == null) { signalerRefus(); surRefus(RefusEntree.SANS_CAISSE); return }
        // The time is taken at the tap, before the coroutine waits on numbering, and this same
        // value becomes the entry time.
        val maintenant = maintenant()
        // Set before launching so that a second tap, arriving while the coroutine is still
        // waiting, is already turned away by the check above.
        _entreeParkingEnCours.value = true
        viewModelScope.launch {
            try {
                val numero = graph.parking.prochainNumero().toInt()
                when (val resultat = Parkings.entrer(
                    brouillon, typesEngin.value, passagesVus.value,
                    numero, prefixePoste, encaisserALEntree(),
                    compte, _posteId.value, maintenant, { nouvelId() },
                    categoriePourEngin(brouillon.typeEnginId)
                )) {
                    is ResultatEntree.Refusee -> {
                        signalerRefus()
                        surRefus(resultat.raison)
                    }
                    is ResultatEntree.Prete -> {
                        // The passage is saved before printing, so a failed print still leaves the
                        // entry recorded. The print result is kept in the ticket so it can be
                        // reprinted.
                        graph.parking.entrer(resultat)
                        marquerNeuves(resultat.passage.id, resultat.operation?.id)
                        graph.sonConfirmation.confirmer()
                        val lignes = ticketDe(resultat.passage)
                        val impression = imprimer(lignes)
                        _ticketParking.value = TicketParkingRendu(
                            resultat.passage, lignes, impression,
                        )
                        surFait(resultat.passage)
                    }
                }
            } finally {
                // Cleared in finally so that a failure or cancellation during numbering, saving or
                // printing never leaves entries blocked.
                _entreeParkingEnCours.value = false
            }
        }
    }

    /** Ré-imprime les lignes du dernier ticket parking et retient le nouveau résultat d'impression. */
    suspend fun reimprimerTicketParking(): RefusImpression? {
        val rendu = _ticketParking.value ?: return RefusImpression.AUCUNE_CHOISIE
        val impression = imprimer(rendu.lignes)
        // The printed lines stay the same; only the print result is replaced.
        _ticketParking.value = rendu.copy(refusImpression = impression)
        return impression
    }

    /** Ticket d'un passage, son numéro en QR, envoyé à l'imprimante choisie. */
    suspend fun imprimerTicketDe(p: Passage): RefusImpression? = withContext(fond) {
        // When no printer is chosen, nothing is sent.
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        val numero = Ventes.numeroTexte(p.numero, p.prefixe)
        graph.imprimanteBt.envoyer(adresse, avecLogo(EscPos.encoderAvecQr(
                ticketAvantQr(p), numero, ticketApresQr(p),
        )))
    }

    /** Reçu d'un passage : montant du passage s'il est positif, durée jusqu'à la sortie ou maintenant. */
    suspend fun imprimerRecuDe(p: Passage): RefusImpression? {
        val sortie = p.sortieMillis ?: maintenant()
        val base = ticketParkingDe(p)
        // A zero or negative amount becomes null, so for example an amount of 0 prints no amount.
        val ticket = base.copy(paye = p.montant?.takeIf { it > 0 })
        return imprimer(TicketParkingTexte.recu(
            ticket, libelleDateHeure(sortie),
            Tarifs.duree(p.entreeMillis, sortie).texte(), p.sansPayer,
        ))
    }

    /** Reçu d'une sortie qui vient d'être posée. */
    suspend fun imprimerRecuSortie(fait: ResultatSortie.Prete): RefusImpression? {
        val p = fait.passage
        val sortie = p.sortieMillis ?: maintenant()
        val base = ticketParkingDe(p)
        // Le montant de l'opération de sortie, sinon celui du passage s'il est positif.
        val ticket = base.copy(paye = fait.operation?.montant ?: p.montant?.takeIf { it > 0 })
        return imprimer(TicketParkingTexte.recu(
            ticket, libelleDateHeure(sortie),
            Tarifs.duree(p.entreeMillis, sortie).texte(), p.sansPayer,
        ))
    }

    fun fermerTicketParking() { _ticketParking.value = null }

    /** Suppression d'un passage connu de ce poste, réservée au patron. */
    fun supprimerPassage(id: String, surRefus: (String) -> Unit, surFait: () -> Unit) {
        if (!Equipe.peutRester(droits.value, reservePatron = true)) {
            signalerRefus()
            surRefus("Seul le patron peut supprimer un ticket.")
            return
        }
        // A passage that is already deleted counts as not found.
        val passage = passages.value.find { it.id == id && it.supprimeLe == null }
        if (passage == null) {
            // Absent ou déjà supprimé : on ne tente rien.
            signalerRefus()
            surRefus("Ce ticket vient de l'autre poste : supprimez-le depuis ce téléphone-là.")
            return
        }
        viewModelScope.launch { supprimerPassage(passage, passage.id) { surFait() } }
    }

    /**
     * Aperçu de la sortie d'un passage encore en cours : son engin, le montant qui court à cet
     * instant (0 sans engin connu) et la durée. Null si le passage est introuvable ou déjà sorti.
     */
    fun apercuSortie(passageId: String): ApercuSortie? {
        val p = passagesVus.value.find { it.id == passageId && it.sortieMillis == null } ?: return null
        val engin = typesEnginVus.value.find { it.id == p.typeEnginId }
        val maintenant = maintenant()
        // When the vehicle type is unknown, the running amount falls back to 0.
        val courant = engin?.let {
            Parkings.montantQuiCourt(
                p, it, regleJour(), maintenant, TimeZone.currentSystemDefault()
            )
        } ?: 0L
        return ApercuSortie(p, engin, courant, Tarifs.duree(p.entreeMillis, maintenant), p.operationId != null)
    }

    /** Enregistre la sortie d'un passage du parking encore affiché. */
    fun sortieParking(
        passageId: String,
        sansPayer: Boolean,
        surRefus: (RefusSortie) -> Unit,
        surFait: (ResultatSortie.Prete) -> Unit
    ) {
        // If the passage is no longer displayed, its vehicle type is not visible, or no current
        // account exists, the call returns without invoking either callback.
        val passage = passagesVus.value.find { it.id == passageId } ?: return
        val engin = typesEnginVus.value.find { it.id == passage.typeEnginId }
            ?: return
        val caissierId = compteCourantId() ?: return
        viewModelScope.launch {
            val resultat = Parkings.sortir(
                passage, engin, regleJour(), TimeZone.currentSystemDefault(), sansPayer,
                caissierId, _posteId.value, maintenant(), { nouvelId() },
                categoriePourEngin(engin.id),
            )
            when (resultat) {
                is ResultatSortie.Prete -> {
                    graph.parking.sortir(resultat)
                    surFait(resultat)
                }
                is ResultatSortie.Refusee -> surRefus(resultat.raison)

            }
        }
    }

    /** Demande au serveur l'état de toute l'équipe pour la fenêtre donnée. */
    fun chargerEquipe(fenetre: String = _equipeDistante.value.fenetre) {
        val autre = graph.remontee.appairage()
        if (autre == null) {
            // Without pairing, the whole state is replaced, so any team data shown before is
            // cleared.
            _equipeDistante.value = EquipeEtat(
                fenetre = fenetre,
                message = "Ce téléphone n'est pas branché au serveur : Réglages → Sauvegarde en ligne."
            )
            return
        }
        // The members and feed already shown are kept while loading. Only the in-progress flag,
        // the window and the error change.
        _equipeDistante.value = _equipeDistante.value.copy(enCours = true, fenetre = fenetre, message = null)
        viewModelScope.launch(fond) {
            val distant = graph.clientDistant(autre.adresse, autre.jeton)
            _equipeDistante.value = when (val reponse = distant.equipe(fenetre)) {
                is ResultatEquipe.Recue -> lireEquipe(reponse.json, fenetre)
                is ResultatEquipe.Refuse -> _equipeDistante.value.copy(
                    enCours = false,
                    message = if (reponse.code == 404) {
                        "Le serveur ne connaît pas encore « Toute la boutique » : il doit être mis à jour."
                    } else {
                        reponse.motif
                    }
                )
                is ResultatEquipe.Panne -> _equipeDistante.value.copy(
                    enCours = false,
                    message = "Pas de réponse du serveur : ${reponse.detail}. " +
                        "Le dernier état reçu reste affiché."
                )
            }
        }
    }

    /**
     * Lit la réponse JSON du serveur. La devise reçue l'emporte sur celle de
     * l'appareil.
     */
    private fun lireEquipe(json: String, fenetre: String): EquipeEtat {
        val racine = runCatching { JsonObjet(json) }.getOrNull()
            ?: return EquipeEtat(fenetre = fenetre, message = "Réponse illisible du serveur.")
        // An absent or unknown "devise" makes valueOf throw, and the device currency is used
        // instead.
        val devise = runCatching { Devise.valueOf(racine.optString("devise")) }
            .getOrDefault(deviseCourante())
        val personnes = racine.optJSONObject("equipe")?.optJSONArray("personnes")
        // The `!!` below cannot fail. When "personnes" is missing, the range is 0 until 0, so the
        // lambda never runs.
        val membres = (0 until (personnes?.length() ?: 0)).map { i ->
            val p = personnes!!.getJSONObject(i)
            MembreEquipe(
                nom = p.optString("nom"),
                total = p.optLong("total"),
                nbVentes = p.optInt("nbVentes")
            )
        }.sortedByDescending { it.total }
        val lignes = racine.optJSONObject("journal")?.optJSONArray("lignes")
        val fil = (0 until (lignes?.length() ?: 0)).map { i ->
            val l = lignes!!.getJSONObject(i)
            val valeur = l.optJSONObject("valeur")
            // The text is empty when there is no "valeur" or when its "sorte" is unrecognised.
            val recu = if (valeur == null) "" else when (valeur.optString("sorte")) {
                "argent" ->
                    valeur.optString("prefixe") +
                        formatMontant(valeur.optLong("minor"), devise)
                "unites" -> "${valeur.optInt("ecart")} unités"
                "mot" -> valeur.optString("texte")
                else -> ""
            }
            LigneFil(
                quand = l.optLong("quand"),
                titre = l.optString("titre"),
                qui = l.optString("qui"),
                valeur = recu,
                entree = valeur?.optString("ton") == "ENTREE",
                genre = l.optString("genre"),
                // Montant en unités mineures, seulement pour une valeur d'argent.
                montant = valeur?.takeIf { it.optString("sorte") == "argent" }
                    ?.optLong("minor"),
                ton = valeur?.optString("ton") ?: ""
            )
        }
        return EquipeEtat(
            enCours = false,
            fenetre = fenetre,
            boutique = racine.optString("boutique"),
            membres = membres,
            journal = fil,
            recuLe = racine.optLong("recuLe").takeIf { it > 0 },
            message = null

        )
    }

    /** Activités déjà entamées sur cet appareil. */
    private fun activitesEntamees(): Set<Activite> =
        Appareils.activitesEntamees(ventes.value, passages.value, graph.activite.entreeParQr(), graph.remontee.prefixePoste())

    fun activitesVisibles(): List<Activite> = Appareils.activitesVisibles(_licence.value, graph.activite.lireRole() ?: RoleAppareil.PATRON, _activite.value,

        activitesEntamees())

    /** Vrai si au moins une activité est cachée sur cet appareil. */
    fun activiteVerrouillee(): Boolean = activitesVisibles().size < Activite.entries.size

    /** Aucune activité payée et pas d'ancienne installation. */
    fun enEssai(): Boolean =
        !Licence.aPayeUneActivite(_licence.value) && !_licence.value.ancienneInstallation

    fun activitesALEssai(): List<Activite> = Appareils.aLEssai(_licence.value, activitesEntamees())

    fun essaiAuChoix(): Boolean = Appareils.essaiAuChoix(_licence.value, activitesEntamees())

    /** Ramène l'écran sur une activité visible si l'activité affichée ne l'est plus. */
    private fun recadrerActivite() {
        val visible = Appareils.activiteAAfficher(_activite.value, activitesVisibles())
        if (visible != _activite.value) choisirActivite(visible)
    }

    fun choisirRole(role: RoleAppareil) {
        graph.activite.ecrireRole(role)
    }

    /**
     * Bascule l'activité affichée, si elle est visible. Avec [creerCeQuiManque],
     * la caisse de l'activité est créée si elle manque. Retourne le nom de la
     * caisse à créer, ou celui du compte devenu compte par défaut.
     */
    fun choisirActivite(activite: Activite, creerCeQuiManque: Boolean = true): String? {
        // A hidden activity is refused and null is returned, with nothing changed.
        if (activite !in activitesVisibles()) return null
        val quitte = _activite.value
        // Le compte par défaut actuel est retenu pour l'activité quittée.
        val devine = reglages.value?.compteParDefautId
        if (devine != null) graph.activite.ecrireCompte(quitte, devine)
        graph.activite.ecrire(activite)
        _activite.value = activite
        if (!creerCeQuiManque) return null
        if (activite == Activite.PARKING) assurerParking()
        // This is computed before assurerCaisse, so it reflects the accounts and archives as they
        // were before any till is created. When it is not null, its name is returned and the rest
        // of the account choice is skipped.
        val aRéveiller = Separation.caisseAcreer(comptes.value + archives.value, activite)
        assurerCaisse(activite)
        if (aRéveiller != null) return aRéveiller
        val cibleGardee = graph.activite.lireCompte(activite)
        val caisses = Separation.comptesDe(comptes.value, activite)
        val preference = caisses.firstOrNull()?.id ?: devine
        val juste = Activites.compteApresBascule(cibleGardee, preference, caisses.map(Compte::id))
        // The default account is rewritten only when the chosen till differs from the one already
        // set, and only then is a name returned.
        if (juste != null && juste != devine) {
            viewModelScope.launch { graph.reglages.majCompteParDefaut(juste) }
            val gagnante = comptes.value.firstOrNull { it.id == juste }
            return gagnante?.nom
        }
        return null
    }

    /** Début du mois courant et début du mois suivant, en millisecondes. */
    private fun bornesDuMois(): Pair<Long, Long> {
        val tz = TimeZone.currentSystemDefault()
        val aujourdHui = aujourdHui()
        // The bounds form a half-open range. For 15 March, they run from 1 March 00:00 to 1 April
        // 00:00 in the device time zone.
        val premier = LocalDate(aujourdHui.year, aujourdHui.month, 1)
        val debutMois = premier.atStartOfDayIn(tz).toEpochMilliseconds()
        val finMois = premier.plusMois(1).atStartOfDayIn(tz).toEpochMilliseconds()

        
        return debutMois to finMois
    }

    fun nouvelleSaisie() {
        // A fresh draft starts with the default type, downgraded to an entry when the till cannot
        // be written.
        _draft.value = DraftSaisie(type = typeAutorise(DraftSaisie().type))
    }

    /** Sans droit d'écriture dans la caisse, une sortie devient une entrée. */
    private fun typeAutorise(voulu: TypeOperation): TypeOperation =
        if (voulu == TypeOperation.SORTIE && !peutEcrireDansLaCaisse()) TypeOperation.ENTREE else voulu

    fun choisirDateOperation(date: LocalDate) {
        _draft.value = _draft.value.copy(date = date)
    }

    /** Remplit la saisie avec une opération existante, pour la modifier. */
    fun commencerEdition(op: Operation, personneNom: String?) {
        // If no loaded category has this id, the id is kept but its name and icon stay null.
        val categorie = op.categorieId?.let { id -> categories.value.firstOrNull { it.id == id } }
        _draft.value = DraftSaisie(
            type = op.type,
            chiffres = op.montant.toString(),
            designation = op.designation ?: "",
            personneId = op.personneId,
            personneNom = personneNom,
            categorieId = op.categorieId,
            categorieNom = categorie?.nom,
            categorieIcone = categorie?.icone,
            categorieManuelle = true,
            date = op.dateMillis.versDateLocale(),
            editionId = op.id,

        )
    }

    fun saisieType(type: TypeOperation) {
        _draft.value = _draft.value.copy(type = typeAutorise(type))
    }

    /** Touche du pavé numérique : chiffre, « 000 » ou « efface » ; le montant tient en 9 chiffres. */
    fun saisieTouche(touche: String) {
        val d = _draft.value
        val chiffres = when {
            touche == "efface" -> d.chiffres.dropLast(1)
            // Appends "000" only to a non-empty amount of at most 6 digits, so the result stays
            // within 9 digits (e.g. "123456" becomes "123456000"). On an empty amount it does
            // nothing, so no leading zeros appear.
            touche == "000" ->
                if (d.chiffres.isNotEmpty() && d.chiffres.length <= 6) d.chiffres + "000" else d.chiffres
            // A "0" typed as the first digit is refused, so the amount never starts with zero. Any
            // key is refused once 9 digits are reached.
            d.chiffres.length < 9 && (d.chiffres.isNotEmpty() || touche != "0") -> d.chiffres + touche
            else -> d.chiffres
        }
        _draft.value = d.copy(chiffres = chiffres)
    }

    /** Montant tapé au clavier : chiffres seuls, sans zéros de tête, 9 au plus. */
    fun saisieChiffres(texte: String) {
        // Zeros are trimmed before take(9), so they never use up the 9 places: "00a12" gives "12".
        val chiffres = texte.filter { it.isDigit() }.trimStart('0').take(9)
        _draft.value = _draft.value.copy(chiffres = chiffres)
    }

    fun saisieDesignation(texte: String) {
        val d = _draft.value
        var saisie = d.copy(designation = texte)
        // Tant que la catégorie n'a pas été choisie à la main, on la suggère d'après la désignation.
        if (!d.categorieManuelle) {
            val categorie = suggererCategorie(texte)
            saisie = saisie.copy(
                categorieId = categorie?.id,
                categorieNom = categorie?.nom,
                categorieIcone = categorie?.icone,
            )
        }
        _draft.value = saisie
    }

    /** La catégorie de l'opération la plus récente portant la même désignation normalisée. */
    private fun suggererCategorie(designation: String): Categorie? {
        val cle = Normalisation.normaliser(designation)
        // A blank key suggests nothing, rather than matching every designation that normalises to
        // empty.
        if (cle.isEmpty()) return null
        val derniere = operations.value
            .filter { op -> op.categorieId != null && op.designation?.let { Normalisation.normaliser(it) } == cle }
            .maxByOrNull { it.dateMillis } ?: return null
        // Null if the most recent operation's category is no longer among the loaded categories.
        return categories.value.firstOrNull { it.id == derniere.categorieId }
    }

    fun choisirCategorie(id: String?, nom: String?, icone: String?) {
        _draft.value = _draft.value.copy(
            categorieId = id,
            categorieNom = nom,
            categorieIcone = icone,
            categorieManuelle = true,
        )
    }

    /** La catégorie portant le nom du type d'engin, créée au besoin ; null si le type est inconnu. */
    private suspend fun categoriePourEngin(typeEnginId: String): String? {
        val engin = typesEngin.value.firstOrNull { it.id == typeEnginId } ?: return null
        // An existing category with the same name is reused instead of adding a duplicate.
        Categories.existante(categories.value, engin.nom)?.let { return it.id }
        val id = nouvelId()
        val now = maintenant()
        graph.categories.ajouter(Categorie(id, engin.nom, "tag", PourFlux.ENTREE, now, now))
        return id
    }

    fun creerEtChoisirCategorie(nom: String) {
        val propre = nom.trim()
        if (propre.isEmpty()) return
        Categories.existante(categories.value, propre)?.let {
            choisirCategorie(it.id, it.nom, it.icone)
            return
        }
        val id = nouvelId()
        val now = maintenant()
        // The draft takes the new id at once, without waiting for the insert. The categories list
        // only shows it after the flow emits.
        viewModelScope.launch {
            graph.categories.ajouter(Categorie(id, propre, "tag", PourFlux.TOUS, now, now))
        }
        choisirCategorie(id, propre, "tag")
    }

    fun choisirPersonne(id: String?, nom: String?) {
        _draft.value = _draft.value.copy(personneId = id, personneNom = nom)
    }

    fun creerEtChoisirPersonne(nom: String) {
        if (!peutGererClients()) return
        val propre = nom.trim()
        if (propre.isEmpty()) return
        val id = nouvelId()
        val now = maintenant()
        viewModelScope.launch {
            graph.personnes.ajouter(Personne(id, propre, now, now, activite = _activite.value))
        }
        marquerNeuves(id)
        choisirPersonne(id, propre)
    }

    fun renommerPersonne(id: String, nouveauNom: String) {
        if (!peutGererClients()) return
        val propre = nouveauNom.trim()
        if (propre.isEmpty()) return
        val p = personnes.value.firstOrNull { it.id == id } ?: return
        val now = maintenant()
        viewModelScope.launch {
            // Same id and creation fields, only the name and modifieLe change.
            graph.personnes.ajouter(p.copy(nom = propre, modifieLe = now))
        }
        marquerNeuves(id)
        // The draft's shown name is refreshed only when it refers to the renamed person.
        if (_draft.value.personneId == id) {
            choisirPersonne(id, propre)
        }
    }

    /** Bascule le mode prêt ; en le quittant, l'option hors compte est remise à faux. */
    fun basculerPret() {
        val estPret = _draft.value.estPret
        _draft.value = _draft.value.copy(
            estPret = !estPret,
            horsCompte = if (!estPret) _draft.value.horsCompte else false,
        )
    }

    fun choisirHorsCompte(hors: Boolean) {
        _draft.value = _draft.value.copy(horsCompte = hors)
    }

    /** Active ou désactive le transfert entre comptes (il en faut au moins deux). */
    fun basculerTransfert() {
        val comptes = comptesDuTransfert()
        if (comptes.size < 2) return
        val d = _draft.value
        if (d.transfert) {
            _draft.value = d.copy(transfert = false)
            return
        }
        // Source : le compte courant s'il fait partie des comptes du transfert, sinon le premier.
        val source = compteCourantId()?.takeIf { courant -> comptes.any { it.id == courant } }
            ?: comptes.first().id
        val destination = Separation.destinationParDefaut(comptes, source)
        // Entering transfer mode clears person, category and loan, so the transfer
        // carries none of them.
        _draft.value = d.copy(
            personneId = null,
            personneNom = null,
            categorieId = null,
            categorieNom = null,
            categorieIcone = null,
            estPret = false,
            transfert = true,
            sourceId = source,
            destId = destination,
        )
    }

    fun choisirSourceTransfert(id: String) {
        val d = _draft.value
        _draft.value = d.copy(
            sourceId = id,
            destId = if (d.destId == id) Separation.destinationParDefaut(comptesDuTransfert(), id) else d.destId,
        )
    }

    // Comptes proposés au transfert depuis l'activité courante ; tous les droits cochés
    // élargissent le choix.
    private fun comptesDuTransfert(): List<Compte> = Separation.comptesDuTransfert(
        comptes = comptes.value,
        activite = _activite.value,
        patron = droits.value.containsAll(Droit.entries.toSet()),
    )

    // Lignes du transfert. Hors de l'activité courante, le nom porte « compte · activité ».
    fun comptesDuTransfertResumes(): List<CompteResume> {
        // Read the activity and operations once so every row is built from the same snapshot, even
        // if the flows emit during the mapping.
        val src = _activite.value
        val ops = operations.value
        return comptesDuTransfert().map { c ->
            CompteResume(
                id = c.id,
                nom = if (c.activite == src) c.nom else "${c.nom} · ${c.activite.nom}",
                solde = Calculs.soldeCompte(c, ops),
            )
        }
    }

    // Choix du compte de destination (TRANSFERT) et de l'échéance ; effacer l'échéance
    // vide aussi les rappels.
    fun choisirDestTransfert(id: String) {
        // The id is stored as given, with no check that it belongs to the list offered for the
        // transfer.
        _draft.value = _draft.value.copy(destId = id)
    }

    fun choisirEcheance(date: LocalDate?) {
        // Reminders are counted back from the due date, so clearing the date must clear them too
        // or they would outlive it.
        _draft.value = if (date == null) _draft.value.copy(echeance = null, rappels = emptySet())
        else _draft.value.copy(echeance = date)
    }

    /**
     * Tapping the same day twice removes it. Because rappels is a set, a day can never appear
     * twice.
     */
    fun basculerRappel(joursAvant: Int) {
        val rappels = _draft.value.rappels
        _draft.value = _draft.value.copy(
            rappels = if (joursAvant in rappels) rappels - joursAvant else rappels + joursAvant,
        )
    }

    /**
     * True only when neither the licence nor the cloud space refuses the sale.
     */
    fun peutFaireUneVente(): Boolean = refusVenteLicence() == null

    /**
     * The default argument reads the current sales. The trial count depends on this device's QR
     * entry and on its post prefix, both reread on every call.
     */
    private fun ventesDeLEssai(v: List<Vente> = ventes.value): Int {
        val mien = graph.activite.entreeParQr()
        val prefixe = graph.remontee.prefixePoste()
        return Appareils.ventesDeLEssai(v, mien, prefixe)
    }

    private fun passagesDeLEssai(p: List<Passage> = passages.value): Int {
        val mien = graph.activite.entreeParQr()
        val prefixe = graph.remontee.prefixePoste()
        return Appareils.passagesDeLEssai(p, mien, prefixe)
    }

    // Refus de vente côté UI ; sur un poste, il passe par l'espace cloud, la licence
    // locale en repli.
    fun refusVenteLicence(): RefusVente? = if (!estUnPoste()) Licence.refusVente(
        _licence.value, ventesDeLEssai(), maintenantSur(),
    ) else CloudEspace.refusVentePoste(
        cloud = graph.remontee.cloud()?.etat,
        retiree = graph.remontee.placeRetiree(),
        maintenant = maintenantSur(),
    ) { Licence.refusVente(_licence.value, ventesDeLEssai(), maintenantSur()) }

    private fun estUnPoste(): Boolean =
        graph.activite.lireRole() == RoleAppareil.POSTE

    // L'appareil est-il le téléphone du patron ?
    fun telephoneDuPatron(): Boolean =
        graph.activite.lireRole() == RoleAppareil.PATRON

    // Motif d'un refus de place, d'après l'espace cloud connu et sa date de fin.
    fun motifPlace(refus: RefusPlace, parking: Boolean): String {
        // Without a known cloud space, an empty space name and no end date are passed, and the
        // text is built from the refusal kind alone.
        val connu = graph.remontee.cloud()
        return CloudEspace.motifPlace(
            refus, connu?.espace ?: "", connu?.etat?.fin, parking, TimeZone.currentSystemDefault(),
        )
    }

    /**
     * Only the two place refusals have a text tied to the cloud space. Every other refusal gives
     * null.
     */
    fun motifRefusVente(refus: RefusVente): String? = when (refus) {
        RefusVente.PLACE_ARRETEE -> motifPlace(RefusPlace.ARRETEE, false)
        RefusVente.PLACE_RETIREE -> motifPlace(RefusPlace.RETIREE, false)
        else -> null
    }

    // Place arrêtée : relance une remontée vers le cloud, l'échec est ignoré.
    private fun reposerLaQuestionSiArretee(refusPlace: Boolean) {
        if (refusPlace) {
            // The retry runs on the fond dispatcher, and runCatching swallows its failure so an
            // unreachable cloud never cancels viewModelScope or reaches the UI.
            viewModelScope.launch(fond) {
                runCatching { graph.remonteur.remonter(true) }
            }
        }
    }

    // Refus d'entrée côté UI ; sur un poste, il passe par l'espace cloud.
    fun refusEntreeLicence(): RefusEntree? = if (!estUnPoste()) Licence.refusEntree(
        _licence.value, passagesDeLEssai(), maintenantSur(),
    ) else CloudEspace.refusEntreePoste(
        cloud = graph.remontee.cloud()?.etat,
        retiree = graph.remontee.placeRetiree(),

        maintenant = maintenantSur(),
    ) { Licence.refusEntree(_licence.value, passagesDeLEssai(), maintenantSur()) }

    // Activité du compte d'identifiant donné ; nul s'il est introuvable.
    private fun activiteDuCompte(compteId: String?): Activite? =
        comptes.value.firstOrNull { it.id == compteId }?.activite

    // Écrire dans la caisse : droit de sortie sur l'activité du compte courant.
    fun peutEcrireDansLaCaisse(): Boolean =
        Equipe.peutEcrireCetteOperation(
            droits.value, TypeOperation.SORTIE, false, activiteDuCompte(compteCourantId()),
        )

    private fun peutGererArticles(): Boolean =
        droits.value.let { Equipe.peut(it, Droit.GERER_ARTICLE) }

    private fun peutSupprimerDuCatalogue(): Boolean =
        Equipe.peutSupprimerDuCatalogue(droits.value)

    private fun peutGererClients(): Boolean = Equipe.peut(droits.value, Droit.GERER_CLIENT)

    // La marge relève du droit d'analyse.
    private fun peutVoirLaMarge(): Boolean = Equipe.peut(droits.value, Droit.VOIR_ANALYSE)

    // Droit de supprimer l'opération, selon l'activité de son compte.
    fun peutSupprimerLOperation(op: Operation, droits: Set<Droit>): Boolean =
        Equipe.peutSupprimerCetteOperation(droits, activiteDuCompte(op.compteId))

    // Valide la saisie et signale le refus s'il y en a un. Nul si la saisie passe,
    // le refus sinon.
    fun validerSaisie(): RefusSaisie? {
        // The refusal is signalled before being returned, so callers only decide what to do with
        // the result.
        val refus = validerSaisieMaintenant()
        if (refus != null) signalerRefus()
        return refus
    }

    private fun validerSaisieMaintenant(): RefusSaisie? {
        // Nothing can be saved until settings are loaded, and this check comes before every other
        // one.
        val reglage = reglages.value ?: return RefusSaisie.PAS_PRET
        val brouillon = _draft.value
        // Rights are checked against the transfer source, the edited operation's account, or the
        // current account.
        val compteId = when {
            brouillon.transfert -> brouillon.sourceId
            brouillon.editionId != null -> operations.value.firstOrNull { it.id == brouillon.editionId }?.compteId
            else -> compteCourantId()
        }
        if (!Equipe.peutEcrireCetteOperation(
                droits.value, brouillon.type, brouillon.transfert, activiteDuCompte(compteId))
        ) return RefusSaisie.SANS_DROIT

        // The amount is checked only after rights, so a user without rights gets SANS_DROIT even
        // for a zero amount.
        val montant = brouillon.montantMinor(reglage.devise.decimales)
        if (montant <= 0) return RefusSaisie.MONTANT_NUL

        if (brouillon.transfert) {
            val source = brouillon.sourceId ?: return RefusSaisie.TRANSFERT_INCOMPLET
            val destination = brouillon.destId ?: return RefusSaisie.TRANSFERT_INCOMPLET
            transferer(source, destination, montant, brouillon.date)
            saisieAboutie(brouillon)
            return null
        }

        val maintenant = maintenant()
        // Édition et création divergent d'ici (un transfert en a disposé juste au-dessus).
        val editionId = brouillon.editionId
        if (editionId != null) {
            val avant = operations.value.firstOrNull { it.id == editionId }
                ?: return RefusSaisie.EDITION_INTROUVABLE
            // An operation tied to a sale cannot be edited here.
            if (Ventes.venteDe(avant, ventes.value) != null) return RefusSaisie.VENTE_ENCAISSEE
            // A reserved name is refused only when the edit introduces it. An operation that
            // already had one may keep it.
            if (Reappro.nomReserve(brouillon.designation) && !Reappro.nomReserve(avant.designation.orEmpty())) {
                return RefusSaisie.NOM_RESERVE
            }
            // l'opération conserve sa date quand le champ n'a pas été touché.
            val date = if (brouillon.date == avant.dateMillis.versDateLocale()) avant.dateMillis
            else Horodatage.instantDe(brouillon.date, maintenant, TimeZone.currentSystemDefault())
            // The write runs in a coroutine, so null is returned and the draft is closed before
            // the change is stored.
            viewModelScope.launch {
                graph.operations.modifier(avant.copy(
                    type = brouillon.type,
                    montant = montant,
                    designation = brouillon.designation.takeIf { it.isNotBlank() },
                    categorieId = brouillon.categorieId,
                    personneId = brouillon.personneId,
                    dateMillis = date,
                    modifieLe = maintenant,
                ))
            }
            saisieAboutie(brouillon)
            return null
        }
        if (Reappro.nomReserve(brouillon.designation)) return RefusSaisie.NOM_RESERVE

        viewModelScope.launch {
            // On écrit sur le compte courant, et à défaut sur le compte par défaut des réglages.
            val compteId = compteCourantId() ?: reglage.compteParDefautId
            // Vide = pas de désignation.
            val designation = brouillon.designation.takeIf { it.isNotBlank() }
            var detteId: String? = null
            var roleDette: RoleDette? = null
            // A loan creates a debt with a fresh id. The operation then points to it with the
            // CREATION role.
            if (brouillon.estPret) {
                detteId = nouvelId()
                roleDette = RoleDette.CREATION
                // Une sortie prêtée : on me doit ; une entrée empruntée : je dois.
                val dette = Dette(
                    id = detteId, sens = if (brouillon.type == TypeOperation.SORTIE) SensDette.ON_ME_DOIT else SensDette.JE_DOIS,
                    montantInitial = montant, personneId = brouillon.personneId,
                    compteConcerneId = Prets.compteDeLaDette(brouillon.horsCompte, compteId, _activite.value),
                    motif = designation, echeanceMillis = brouillon.echeance?.finDeJournee(),
                    // Les rappels ne vont qu'avec une échéance.
                    rappel = brouillon.echeance.let { it != null && brouillon.rappels.isNotEmpty() },
                    rappels = if (brouillon.echeance != null) brouillon.rappels else emptySet(),
                    creeLe = maintenant, dateMillis = maintenant,
                    modifieLe = maintenant,
                )
                // The debt is stored before its reminders are rescheduled, in the same coroutine.
                graph.dettes.ajouter(dette)
                graph.rappels.replanifier(dette)
            }
            // Certains prêts ne donnent lieu qu'à la dette, sans opération.
            if (!Prets.ecritLOperation(brouillon.estPret, brouillon.horsCompte)) {
                saisieAboutie(brouillon)
                return@launch
            }
            val id = nouvelId()
            // La ligne créée est signalée comme neuve.
            marquerNeuves(id)
            graph.operations.ajouter(Operation(
                id = id, compteId = compteId, type = brouillon.type, montant = montant,
                designation = designation, categorieId = brouillon.categorieId,
                personneId = brouillon.personneId, detteId = detteId, roleDette = roleDette,
                dateMillis = Horodatage.instantDe(brouillon.date, maintenant, TimeZone.currentSystemDefault()),
                creeLe = maintenant, modifieLe = maintenant,

            ))
        }
        // This runs right away, before the launched writes above have completed.
        saisieAboutie(brouillon)
        return null
    }

    /** Le geste a été montré : on ne l'enseigne plus. */
    fun consommerEnseignementSwipe() {
        // Because of this guard, the store is marked only once.
        if (!_swipeAEnseigner.value) return
        _swipeAEnseigner.value = false
        graph.pedagogie.marquerSwipeMontre()
    }

    /** Marque ces opérations comme nées de la dernière poussée, pour que leurs lignes
     *  pincent à leur apparition puis s'éteignent d'elles-mêmes. */
    internal fun marquerNeuves(vararg ids: String?) {
        val avec = ids.filterNotNull().toSet()
        // A call with no non-null id leaves the current highlight and its timer untouched.
        if (avec.isEmpty()) return
        // This replaces the previous set rather than adding to it, so older highlights go out at
        // once.
        _lignesNeuves.value = avec
        // Une seule minuterie à la fois : la nouvelle remplace la précédente.
        extinction?.cancel()
        extinction = eteindreLigneNeuveApres()
    }

    /** Le pincement a joué : on éteint peu après, sans attendre le délai complet, la ligne a été vue. */
    fun nouveauteVue() {
        // With nothing highlighted, no timer is started.
        if (_lignesNeuves.value.isEmpty()) return
        extinction?.cancel()
        // This short fade of MARQUE_ENTREE, 1500 ms, replaces the 60-second timer.
        extinction = viewModelScope.launch { delay(MARQUE_ENTREE); _lignesNeuves.value = emptySet() }
    }

    private fun eteindreLigneNeuveApres(): Job = viewModelScope.launch {
        // If the row is never seen, the highlight clears after one minute.
        delay(60_000L)
        _lignesNeuves.value = emptySet()
    }

    /** Une saisie venue d'un SMS vient de s'écrire : le message ne se repropose plus jamais. */
    private fun saisieAboutie(d: DraftSaisie) {
        // Only drafts that came from an SMS have an id. Its suggestion is marked as handled in the
        // store and removed from the tray.
        d.smsId?.let {
            graph.lectureSms.marquerTraite(it)
            _lectureSms.value = _lectureSms.value.copy(
                suggestions = _lectureSms.value.suggestions.filter { s -> s.idSms != it },
            )
        }
    }

    /** Relit l'état posé (après qu'une permission a tranché, notamment). */
    fun rafraichirLectureSms() {
        // The copy keeps the current suggestions and updates only the flags.
        _lectureSms.value = _lectureSms.value.copy(
            actif = graph.lectureSms.actif(),
            autorisee = graph.boiteSms.autorisee(),
            prevenir = graph.lectureSms.prevenir(),
            peutPrevenir = graph.boiteSms.peutPrevenir(),
        )
    }

    /** Enregistre le choix de prévenir, puis relit l'état. */
    fun activerPrevenirSms(actif: Boolean) {
        graph.lectureSms.ecrirePrevenir(actif)
        // The state is read again so the new choice shows.
        rafraichirLectureSms()
    }

    /** Allume ou éteint la lecture des SMS. */
    fun activerLectureSms(actif: Boolean) {
        graph.lectureSms.ecrireActif(actif)
        if (actif) {
            // Un premier passage, puis l'écoute des messages qui arrivent.
            scannerSms()
            ecouteSms.armer()
        } else {
            ecouteSms.desarmer()
            // The state is rebuilt from scratch, so all suggestions are cleared.
            _lectureSms.value = LectureSmsEtat(actif = false, autorisee = graph.boiteSms.autorisee(), prevenir = graph.lectureSms.prevenir(), peutPrevenir = graph.boiteSms.peutPrevenir())
        }
    }

    fun ecouterSms() {
        ecouteSms.armer()
    }

    fun cesserDEcouterSms() {
        ecouteSms.desarmer()
    }

    /** Relit la boîte SMS si la lecture est active et autorisée, sinon rafraîchit l'état. */
    fun scannerSms(surFini: ((List<FluxSms.SuggestionSms>) -> Unit)? = null) {
        val lectureSms = graph.lectureSms
        val autorisee = graph.boiteSms.autorisee()
        // Permission is checked on the calling thread before any work is launched.
        if (lectureSms.actif() && autorisee) {
            viewModelScope.launch {
                // The inbox is read on the fond dispatcher, off the main thread.
                val suggestions = withContext(fond) {
                    ScanSms(graph.boiteSms, graph.lectureSms, graph.pays).passer()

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
            chiffres = proposition.montantFrancs.toString(),
            designation = if (personne == null) proposition.correspondantNom ?: "" else "",
            personneId = personne?.id,
            personneNom = personne?.nom,
            date = s.recuLe.versDateLocale(),

            smsId = s.idSms,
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

    /** Marque le client comme supprimé, s'il peut l'être, et ferme sa fiche. */
    fun supprimerClient(personneId: String): Boolean {
        if (!peutGererClients()) return false
        // La fiche ouverte sert si c'est celle de ce client, sinon on la recalcule.
        val fiche = ficheClient.value?.takeIf { it.personneId == personneId }
            ?: Clients.detail(personneId, personnes.value, dettes.value, operations.value, ventes.value, lignesVente.value)
            ?: return false
        if (!fiche.peutSupprimer) return false
        val personne = personnes.value.firstOrNull { it.id == personneId } ?: return false
        val now = maintenant()
        viewModelScope.launch {
            // Soft delete: the record is rewritten with modifieLe and supprimeLe both set to the
            // same instant, taken when the call was made rather than when the launched write runs.
            graph.personnes.ajouter(personne.copy(modifieLe = now, supprimeLe = now))
        }
        // The open sheet is closed right away, before the launched write has finished.
        _clientOuvert.value = null
        return true
    }

    /** Supprime les clients qui peuvent l'être ; rend (supprimés, refusés). */
    fun supprimerClients(personneIds: Set<String>): Pair<Int, Int> {
        // Without the right, every requested id counts as refused and nothing is written.
        if (!peutGererClients()) return 0 to personneIds.size
        // Each id is checked against the lists as they are now, so an unknown id or one that
        // cannot be deleted lands in the refused side.
        val (partants, restants) = personneIds.partition { id ->
            val client = Clients.detail(id, personnes.value, dettes.value, operations.value, ventes.value, lignesVente.value)
            client != null && client.peutSupprimer
        }
        if (partants.isNotEmpty()) {
            // One instant is shared by every deletion in this batch.
            val now = maintenant()
            viewModelScope.launch {
                // The writes for all deleted clients go through one enUneFois block.
                graph.enUneFois {
                    for (id in partants) {
                        // The list is read again when the launched block runs; an id no longer
                        // found there is skipped.
                        val personne = personnes.value.firstOrNull { it.id == id } ?: continue
                        graph.personnes.ajouter(personne.copy(modifieLe = now, supprimeLe = now))
                    }
                }
            }
        }
        return partants.size to restants.size
    }

    /** Marque toutes les alertes données comme vues. */
    fun marquerToutesAlertesVues(cles: Set<String>) {
        // Also covers an empty set, so an empty set or one with no new key never triggers a write.
        if (_alertesVues.value.containsAll(cles)) return
        _alertesVues.value = _alertesVues.value + cles
        graph.alertesVues.ecrire(_alertesVues.value)
    }

    /** Marque une alerte comme vue. */
    fun marquerAlerteVue(cle: String) {
        // An alert already seen leaves the set untouched and writes nothing.
        if (cle in _alertesVues.value) return
        _alertesVues.value = _alertesVues.value + cle
        graph.alertesVues.ecrire(_alertesVues.value)
    }

    /** Nettoie les alertes vues d'après les alertes actuelles ; n'écrit que si l'ensemble a changé. */
    fun nettoyerAlertesVues(actuelles: Set<String>) {
        val nettoyees = AlertesVues.nettoyer(_alertesVues.value, actuelles)
        if (nettoyees != _alertesVues.value) {
            _alertesVues.value = nettoyees
            graph.alertesVues.ecrire(nettoyees)
        }
    }

    fun majRechercheArticles(q: String) { _rechercheArticles.value = q }

    fun majTriArticles(t: TriArticle) { _triArticles.value = t }

    fun majRayonChoisi(id: String?) { _rayonChoisi.value = id }

    /** Nom de l'article qui porte déjà ce code, sauf [saufId], ou null. */
    fun referenceEnConflit(code: String, saufId: String? = null): String? =
        Articles.parReference(articles.value, code)?.takeIf { it.id != saufId }?.nom

    /** Suggestion tirée de l'article qui porte ce code, ou null. */
    fun articleParCode(code: String): SuggestionArticle? =
        Articles.parReference(articles.value, code)?.let {
            SuggestionArticle(it.nom, it.prix, it.id)
        }

    fun creerArticle(
        nom: String,
        prix: Long,
        prixAchat: Long? = null,
        stock: Int = 0,
        seuilAlerte: Int? = null,
        nomRayon: String = "",
        reference: String? = null,
    ): Boolean {
        if (!peutGererArticles()) return false
        val code = reference?.trim()?.takeIf { it.isNotEmpty() }
        if (code != null) {
            // Un code déjà pris par un article d'un autre nom est refusé.
            val pris = Articles.parReference(articles.value, code)
            // Reusing a code is allowed only when both names match after normalisation, so the
            // same article can be entered again under its own code.
            if (pris != null && Normalisation.normaliser(pris.nom) != Normalisation.normaliser(nom.trim())) return false
        }
        // Le prix d'achat n'est gardé que si le poste peut voir la marge.
        val prixAchatEffectif = if (peutVoirLaMarge()) prixAchat else null
        val nomNettoye = nom.trim()
        // A name of only spaces is refused, after the code check has already run on the trimmed
        // name.
        if (nomNettoye.isEmpty()) return false
        // The existing article is looked up on the current list before the launch, so the launched
        // creation works from that snapshot.
        val existant = Articles.existant(articles.value, nomNettoye)
        viewModelScope.launch {
            CreerArticleAction(
                nomRayon = nomRayon,
                deja = existant,
                viewModel = this@GezeViewModel,
                prix = prix,
                prixAchat = prixAchatEffectif,
                seuilAlerte = seuilAlerte,
                reference = code,
                propre = nomNettoye,
                stock = stock,
            )()
        }
        return true
    }

    /** Modifie une fiche ; refuse un code ou un nom déjà pris par un autre article. */
    fun modifierArticle(
        articleId: String,
        nom: String,
        prix: Long,
        prixAchat: Long?,
        seuilAlerte: Int?,
        nomRayon: String,
        reference: String? = null,
    ): Boolean {
        if (!peutGererArticles()) return false
        val courant = articles.value.firstOrNull { it.id == articleId } ?: return false
        // Un code déjà pris par un autre article est refusé.
        val code = reference?.trim()?.takeIf { it.isNotEmpty() }
        if (code != null) {
            val pris = Articles.parReference(articles.value, code)
            // The article may keep its own code; only another article holding it causes a refusal.
            if (pris != null && pris.id != articleId) return false
        }
        // Equipe decides from the rights whether the new purchase price or the stored one is kept.
        val prixEffectif = Equipe.prixAchatApresEdition(prixAchat, courant.prixAchat, droits.value)
        val nomNettoye = nom.trim()
        if (nomNettoye.isEmpty()) return false
        val existant = Articles.existant(articles.value, nomNettoye)
        // Renaming to a name already used by another article is refused.
        if (existant != null && existant.id != articleId) return false
        viewModelScope.launch {
            ModifierArticleCoroutine(
                nomRayon = nomRayon,
                model = this@GezeViewModel,
                article = courant,
                propre = nomNettoye,
                prix = prix,
                prixAchat = prixEffectif,
                seuilAlerte = seuilAlerte,
                reference = code,
            )(this)
        }
        return true
    }

    fun corrigerStock(articleId: String, compte: Int, motif: String? = null): RefusCorrection? {
        // The rights check is done here only; corrigerStockInterne itself does not check rights.
        if (!Equipe.peutCorrigerLeStock(droits.value)) return RefusCorrection.SANS_DROIT
        return corrigerStockInterne(articleId, compte, motif)
    }

    private fun corrigerStockInterne(
        articleId: String,
        compte: Int,
        motif: String?,
    ): RefusCorrection? {
        // The poste id and the time are read when the call is made, not when the writes run.
        val correction = Stock.corriger(
            articleId = articleId,
            compte = compte,
            articles = articles.value,
            motif = motif,
            modifiePar = _posteId.value,
            maintenant = maintenant(),

        )
        when (correction) {
            is ResultatCorrection.Refusee -> return correction.raison
            is ResultatCorrection.Prete -> viewModelScope.launch {
                // The article is saved first, then the adjustment is recorded, and marquerNeuves
                // runs last.
                graph.articles.modifier(correction.article)
                graph.catalogue.ajouterAjustement(correction.ajustement)
                marquerNeuves(correction.article.id)
            }
        }
        return null
    }

    /** Prépare le départ de [quantite] × [articleId] : met à jour l'article,
     *  enregistre l'ajustement de stock et retourne le texte du QR, ou null
     *  si le départ est refusé. */
    fun preparerTransfert(
        articleId: String,
        quantite: Int,
    ): String? {
        // The refusal is decided on the current articles snapshot. Writes launched by an earlier
        // call may not be reflected in it yet.
        val resultat = Transferts.preparerDepart(articleId, quantite, articles.value, numeroAppareil, prefixePoste, _posteId.value, maintenant()) { nouvelId() }
        return when (resultat) {
            is ResultatDepart.Refusee -> null
            is ResultatDepart.Prete -> {
                // The writes run in the background, so the QR text is returned before the article
                // and adjustment are stored.
                viewModelScope.launch {
                    graph.articles.modifier(resultat.article)
                    graph.catalogue.ajouterAjustement(resultat.ajustement)
                    marquerNeuves(resultat.article.id)
                }
                QrTransfert.ecrire(resultat.qr)
            }
        }
    }

    /** Reçoit un transfert scanné et retourne le message à montrer : la raison
     *  du refus, ou le compte rendu de la réception. */
    fun recevoirTransfert(texteQr: String): String {
        // An unreadable code stops here, and nothing is read from or written to the graph.
        val contenu = QrTransfert.lire(texteQr) ?: return "Ce code n'est pas un transfert Gézé."

        // Already-recorded stock adjustments are passed in so that a transfer scanned a second
        // time comes back as DEJA_RECU.
        val resultat = Transferts.preparerArrivee(contenu, articles.value, ajustementsStock.value, numeroAppareil, _posteId.value, maintenant()) { nouvelId() }
        return when (resultat) {
            is ResultatArrivee.Refusee ->
                when (resultat.raison) {
                    RefusArrivee.DEJA_RECU -> "Ce transfert est déjà entré dans votre stock."
                    RefusArrivee.SON_PROPRE_TRANSFERT ->
                        "Ce transfert vient de cet appareil — c'est l'autre poste qui doit le scanner."
                }
            is ResultatArrivee.Prete -> {
                // The receipt message is built at once and does not wait for the save to finish.
                // It only reports that the transfer was accepted.
                viewModelScope.launch { recevoirTransfertCorps(resultat) }
                "${contenu.quantite} × ${resultat.article.nom} reçus — ${contenu.sourceLisible}." +
                    if (resultat.articleCree) " Article créé dans votre catalogue." else ""
            }
        }
    }

    /** Enregistre un réapprovisionnement ([Reappro]) en une seule transaction.
     *  Retourne la raison du refus, ou null s'il est lancé. */
    fun reapprovisionner(
        lignes: List<LigneReappro>,
        remise: Long,
    ): RefusReappro? {
        // A missing right and a missing displayed account give the same refusal, so the caller
        // cannot tell them apart.
        if (!Equipe.peutReapprovisionner(droits.value)) return RefusReappro.RIEN_A_ENREGISTRER
        val compteAffiche = accueil.value.compteAffiche ?: return RefusReappro.RIEN_A_ENREGISTRER
        val resultat = Reappro.preparer(lignes, remise, articles.value, compteAffiche, maintenant(), _posteId.value)
        return when (resultat) {
            is ResultatReappro.Refuse -> resultat.raison
            is ResultatReappro.Prete -> {
                // All writes of the restock go through enUneFois, as a single transaction.
                viewModelScope.launch { graph.enUneFois { reapprovisionnerCorps(resultat) } }
                null
            }
        }
    }

    /** Change le nom d'un rayon ; refusé si vide, identique à un autre rayon, ou sans droit. */
    fun renommerRayon(
        rayonId: String,
        nom: String,
    ): Boolean {
        if (!peutGererArticles()) return false

        val rayon = rayons.value.find { it.id == rayonId } ?: return false
        // A name that nomPropre rejects refuses the rename before any duplicate check.
        val propre = Rayons.nomPropre(nom) ?: return false

        val existant = Rayons.existant(rayons.value, propre)
        // The rayon's own current name does not block the rename, so renaming to the same cleaned
        // name is accepted.
        if (existant != null && existant.id != rayonId) return false

        viewModelScope.launch {
            // Only the name and the modification date change; the other fields are copied from the
            // current rayon.
            graph.catalogue.modifierRayon(rayon.copy(nom = propre, modifieLe = maintenant()))
        }
        return true
    }

    /** Supprime un rayon. Réservé à qui peut supprimer du catalogue. */
    fun supprimerRayon(rayonId: String) {
        if (!peutSupprimerDuCatalogue()) return

        viewModelScope.launch { graph.catalogue.supprimerRayon(rayonId, maintenant()) }
    }

    /** Archive un article. Réservé à qui peut supprimer du catalogue. */
    fun supprimerArticle(articleId: String) {
        if (!peutSupprimerDuCatalogue()) return

        viewModelScope.launch { graph.articles.archiver(articleId, maintenant()) }
    }

    /** Supprime plusieurs articles d'un coup, en une seule transaction. */
    fun supprimerArticles(articleIds: Set<String>) {
        // An empty set returns here, so no empty transaction is opened.
        if (!peutSupprimerDuCatalogue() || articleIds.isEmpty()) return

        viewModelScope.launch {
            // One timestamp is taken once and shared by every archived article in the batch.
            val maintenant = maintenant()
            graph.enUneFois { archiverArticles(articleIds, maintenant) }
        }
    }

    /** Crée un rayon ; refusé s'il y en a déjà un à ce nom ou sans droit. */
    fun creerRayon(nom: String) {
        if (!peutGererArticles()) return

        val propre = Rayons.nomPropre(nom) ?: return
        if (Rayons.existant(rayons.value, propre) != null) return

        viewModelScope.launch {
            // Creation and modification dates start out equal.
            val maintenant = maintenant()
            graph.catalogue.ajouterRayon(Rayon(nouvelId(), propre, maintenant, maintenant))
        }
    }

    fun rangerArticle(articleId: String, nomRayon: String) {
        // Without the right, or for an unknown article, nothing happens and nothing is reported.
        if (!peutGererArticles()) return
        val article = articles.value.firstOrNull { it.id == articleId } ?: return
        val nom = Rayons.nomPropre(nomRayon)
        viewModelScope.launch { tg.milawe.geze.ui.rangerArticle(nom, this@GezeViewModel, article) }
    }

    // Largeur du ticket texte en millimètres : 80 ou 58.
    internal fun mmDuTicketTexte(): Int = if (_formatTicket.value == TicketTexte.FORMAT_80) 80 else 58

    fun choisirCouleurRecu(c: CouleurRecu) {
        _couleurRecu.value = c
        // Black is the default, so it is stored as null rather than by name.
        graph.boutique.ecrireCouleurRecu(if (c == CouleurRecu.NOIR) null else c.name)
    }

    fun choisirRecu(c: RecuPdf.ChoixRecu) {
        _choixRecu.value = c
        graph.boutique.ecrireFormatRecu(c.name)
        // Un reçu en texte impose aussi la largeur du ticket.
        if (c.texte) _formatTicket.value = c.largeurTexte
    }

    fun retenirEnvoiWhatsApp(f: EnvoiWhatsApp.Format) {
        _envoiWhatsApp.value = f
        graph.boutique.ecrireEnvoiWhatsApp(f.name)
    }

    fun majLieu(lieu: String) {
        graph.boutique.ecrireLieu(lieu)
        _lieu.value = lieu
    }

    fun majNomParking(nom: String) {
        graph.boutique.ecrireNomParking(nom)
        _nomParkingRegle.value = nom
    }

    /**
     * La page du reçu du profil, en image, à la largeur demandée.
     * null quand il n'y a pas de reçu.
     */
    fun apercuDesign(largeurPx: Int): ImageBitmap? =
        recuDuProfil()?.let { graph.dessin.enBitmap(it, largeurPx, 2600) }

    fun ouvrirTicket(venteId: String) { if (peutVoirLeTicket(venteId)) _ticketOuvert.value = venteId }

    // Voir un ticket dépend des droits, de la vente et du poste de ce téléphone.
    fun peutVoirLeTicket(venteId: String): Boolean =
        GestesDette.peutVoirLeTicket(
            droits.value,
            ventes.value.firstOrNull { it.id == venteId },
            graph.activite.entreeParQr(),
            graph.remontee.prefixePoste()
        )

    fun fermerTicket() { _ticketOuvert.value = null }

    /**
     * Only one of the ticket and the return sheet is open at a time.
     */
    fun ouvrirRetour(venteId: String) { _ticketOuvert.value = null; _retourOuvert.value = venteId }

    fun fermerRetour() { _retourOuvert.value = null }

    /**
     * Reopening the ticket goes through the same rights check as ouvrirTicket.
     */
    fun revoirTicket(venteId: String) { _retourOuvert.value = null; ouvrirTicket(venteId) }

    /** Rend les articles qu'on vient de cocher. null quand c'est parti, sinon pourquoi ça ne part pas. */
    fun rendreArticles(venteId: String, quantites: Map<CleRendable, Int>, remettreEnStock: Boolean): String? {
        // A sale missing from the list is treated as cancelled and gets the same message as
        // RefusRetour.ANNULEE.
        val vente = ventes.value.firstOrNull { it.id == venteId }
            ?: return "Cette vente est annulée : il n’y a plus rien à rendre."
        val argent = vente.operationId?.let { id -> operations.value.firstOrNull { it.id == id } }
        // La caisse d'où sort l'argent rendu : le compte courant, sinon celui par défaut,
        // sinon celui de l'opération de la vente.
        val compte = compteCourantId()
            ?: reglages.value?.compteParDefautId
            ?: argent?.compteId

        // An unknown poste is recorded as "patron". When no caisse is found an empty account id
        // goes in, and the check below stops any return that moves money.
        return when (val reponse = Retours.preparer(
            vente,
            lignesVente.value,
            operations.value,
            dettes.value,
            articles.value,
            quantites,
            remettreEnStock,
            compte.orEmpty(),
            _posteId.value ?: "patron",
            maintenant(),
            { UUID.randomUUID().toString() }
        )) {
            is ResultatRetour.Refuse -> when (reponse.raison) {
                RefusRetour.ANNULEE ->
                    "Cette vente est annulée : il n’y a plus rien à rendre."
                RefusRetour.RIEN_CHOISI ->
                    "Choisissez ce que le client rend."
                RefusRetour.TROP ->
                    "C’est plus que ce qui reste sur le ticket."
            }
            is ResultatRetour.Pret -> {
                // Sans caisse, on ne sait pas d'où sort l'argent : rien ne part.
                if (reponse.operation != null && compte == null) {
                    return "Il n’y a pas de caisse pour rendre cet argent."
                }
                // The write runs in the background, so null means accepted, not yet saved.
                viewModelScope.launch { graph.ventes.rendre(reponse) }
                null
            }
        }
    }

    // Annule une vente : le calcul dans Ventes, l'effet dans le dépôt des ventes et les rappels.
    fun annulerVente(venteId: String): RefusAnnulation? {
        // A sale that is no longer listed counts as already cancelled, so a second cancel is
        // refused.
        val vente = ventes.value.firstOrNull { it.id == venteId } ?: return RefusAnnulation.DEJA_ANNULEE
        return when (val r = Ventes.annuler(
            vente, lignesVente.value, operations.value, dettes.value, articles.value,
            maintenant(), _posteId.value ?: "patron")
        ) {
            is ResultatAnnulation.Refusee -> r.raison
            is ResultatAnnulation.Prete -> {
                // The time is taken before the launch, so the cancel is dated when the user asked,
                // not when the write runs.
                val quand = maintenant()
                viewModelScope.launch {
                    graph.ventes.annuler(r, quand)
                    // La dette liée à la vente annulée n'a plus de rappel.
                    r.detteId?.let { graph.rappels.annuler(it) }
                }
                // The ticket closes right away, without waiting for the write to finish.
                _ticketOuvert.value = null
                null
            }
        }
    }

    /**
     * Only the in-memory value changes, and nothing is written to graph.boutique.
     */
    fun choisirFormatTicket(format: FormatTicket) { _formatTicket.value = format }

    fun majNomBoutique(nom: String) { graph.boutique.ecrireNom(nom); _nomBoutique.value = nom }

    fun majSousTitreTicket(texte: String) { graph.boutique.ecrireSousTitre(texte); _sousTitreTicket.value = texte }

    fun majPiedTicket(pied: String) { graph.boutique.ecrirePied(pied); _piedTicket.value = pied }

    // Feuille de vente : panier et remise
    fun ouvrirFeuilleVente() {
        // A cart that already has lines is kept, so reopening the sheet does not lose a sale in
        // progress.
        if (_draftVente.value.lignes.isEmpty()) { _draftVente.value = DraftVente(); _articlesCrees.value = emptyList() }
    }

    fun abandonnerVente() { _draftVente.value = DraftVente(); _articlesCrees.value = emptyList() }

    fun venteRecherche(texte: String) { _draftVente.value = _draftVente.value.copy(recherche = texte) }

    fun venteAjouter(s: SuggestionArticle) {
        val d = _draftVente.value
        val lignes = Panier.ajouter(d.lignes, s.nom, s.prixUnitaire, s.articleId)
        // The search text is cleared after each add.
        _draftVente.value = d.avecPanier(lignes).copy(recherche = "")
    }

    private fun DraftVente.avecPanier(lignes: List<LigneBrouillon>): DraftVente {
        val total = lignes.sumOf { it.total }
        // The discount is recomputed from the new total each time the cart changes.
        return copy(lignes = lignes, remise = remiseApresPanier(total, remise, remisePourcent))
    }

    // --- Vente : panier de vente ------------------------------------------
    /**
     * Ajoute au panier de vente une ligne au nom [nom]. Si un article du même nom existe, la
     * ligne lui est liée ; sinon, si [enregistrer], l'article est créé dans le catalogue et
     * n'existe sinon que pour cette vente. [reference] (optionnelle) est posée sur l'article.
     */
    fun venteAjouterNouveau(
        nom: String,
        prixUnitaire: Long,
        enregistrer: Boolean,
        reference: String? = null,
    ) {
        val libelle = nom.trim()
        if (libelle.isEmpty()) return
        // Référence nettoyée : écartée si vide ou déjà portée par un article d'un autre nom.
        val ref = reference?.trim()?.takeIf { it.isNotEmpty() }?.takeIf { il ->
            Articles.parReference(articles.value + _articlesCrees.value, il)
                ?.let { Normalisation.normaliser(it.nom) == Normalisation.normaliser(libelle) } != false
        }
        // The reference is kept if no article carries it, or if the one that does has the same
        // normalised name as this line.
        _garderArticle.value = enregistrer
        // The search covers articles created during this session too, so a name added twice before
        // the catalogue refreshes links to the same article instead of creating a second one.
        val existant = Articles.existant(articles.value + _articlesCrees.value, libelle)
        // An existing reference is never replaced; one is only set when the article has none.
        if (existant != null && existant.reference == null && ref != null) {
            // L'article existe sans référence : on la lui pose.
            viewModelScope.launch {
                graph.articles.modifier(existant.copy(reference = ref, modifieLe = maintenant()))
            }
        }
        // A null id leaves the line unlinked, so the article exists only in this sale.
        val articleId = existant?.id
            ?: if (enregistrer) {
                val id = nouvelId()
                val now = maintenant()
                val article = Article(
                    id = id,
                    nom = libelle,
                    prix = prixUnitaire,
                    creeLe = now,
                    modifieLe = now,
                    reference = ref,
                )
                // Ajouté à la liste locale avant l'écriture en base.
                _articlesCrees.value = _articlesCrees.value + article
                viewModelScope.launch {
                    // The new article is written with an initial stock count of zero dated at its
                    // creation.
                    graph.articles.creer(
                        article,
                        StockCalcule.premierComptage(
                            articleId = id,
                            compte = 0,
                            maintenant = now,
                            par = _posteId.value,
                        ),
                    )
                }
                marquerNeuves(id)
                id
            } else {
                null
            }
        val d = _draftVente.value
        val nouvellesLignes = Panier.ajouter(d.lignes, libelle, prixUnitaire, articleId)
        _draftVente.value = d.avecPanier(
            nouvellesLignes,
        ).copy(recherche = "")
    }

    /** Remplace les lignes du panier via [bloc]. */
    private fun majPanier(bloc: (List<LigneBrouillon>) -> List<LigneBrouillon>) {
        val d = _draftVente.value
        _draftVente.value = d.avecPanier(bloc(d.lignes))
    }

    /** Augmente la quantité de la ligne [index]. */
    fun ventePlus(index: Int) = majPanier { Panier.incrementer(it, index) }

    /** Diminue la quantité de la ligne [index]. Une ligne à 1 qui sort du panier peut être rétablie. */
    fun venteMoins(index: Int) {
        // Only the last removed line is kept; a later removal replaces it.
        val lignes = _draftVente.value.lignes
        // À qté 1, la ligne sort du panier : elle est gardée pour une annulation éventuelle.
        lignes.getOrNull(index)?.takeIf { it.quantite <= 1 }
            ?.let { _ligneRetiree.value = LigneRetiree(it, index) }
        // The line is captured before decrementing, since afterwards the index may point at
        // another line or none.
        majPanier { Panier.decrementer(it, index) }
    }

    /** Annule la sortie de ligne : la ligne revient à sa position (mêmes valeurs). */
    fun annulerRetrait() {
        val r = _ligneRetiree.value ?: return
        // Cleared before reinserting, so a second call does nothing.
        _ligneRetiree.value = null
        majPanier { Panier.reinserer(it, r.index, r.ligne) }
    }

    /** Ferme la fenêtre d'annulation du dernier retrait. */
    fun oublierLeRetrait() {
        _ligneRetiree.value = null
    }

    /** Édition directe de la quantité d'une ligne. */
    fun venteQuantite(index: Int, quantite: Int) = majPanier { Panier.changerQuantite(it, index, quantite) }

    /** Édition du prix unitaire d'une ligne. */
    fun ventePrix(index: Int, prixUnitaire: Long) = majPanier { Panier.changerPrix(it, index, prixUnitaire) }

    /** Remise sur la vente, bornée entre 0 et le sous-total. */
    fun venteRemise(montant: Long) {
        val d = _draftVente.value
        // Saisie directe du montant : le pourcentage saisi est effacé.
        _draftVente.value = d.copy(remise = montant.coerceIn(0L, d.sousTotal), remisePourcent = null)
    }

    /** Remise en pourcentage du sous-total. */
    fun venteRemisePourcent(pourcent: Int) {
        val d = _draftVente.value
        val remise = remiseDepuisPourcent(d.sousTotal, pourcent)
        // The percentage is kept only if it yields a discount; 0 %, or a subtotal of 0, stores
        // null.
        _draftVente.value = d.copy(remise = remise, remisePourcent = pourcent.takeIf { it > 0 && remise > 0 })
    }

    /** Choix du client de la vente. */
    fun venteClient(id: String?, nom: String?) {
        _draftVente.value = _draftVente.value.copy(clientId = id, clientNom = nom)
    }

    fun venteCreerClient(nom: String, telephone: String) {
        if (!peutGererClients()) return
        val libelle = nom.trim()
        if (libelle.isEmpty()) return
        val tel = telephone.trim().takeIf { it.isNotBlank() }
        // Clients are matched by normalised name, and the first match wins.
        val existant = personnes.value.firstOrNull {
            Normalisation.normaliser(it.nom) == Normalisation.normaliser(libelle)
        }
        if (existant != null) {
            // Client déjà connu sans téléphone : on lui ajoute celui saisi.
            if (existant.telephone == null && tel != null) {
                viewModelScope.launch { graph.personnes.ajouter(existant.copy(telephone = tel, modifieLe = maintenant())) }
                marquerNeuves(existant.id)
            }
            // The existing client is selected even when nothing was updated.
            venteClient(existant.id, existant.nom)
            return
        }
        val id = nouvelId()
        val now = maintenant()
        viewModelScope.launch {
            graph.personnes.ajouter(
                Personne(id = id, nom = libelle, creeLe = now, modifieLe = now, telephone = tel, activite = _activite.value),
            )
        }
        marquerNeuves(id)
        venteClient(id, libelle)
    }

    /**
     * Choix du mode d'encaissement du panier : comptant ou crédit. Changer de mode remet
     * l'encaissé saisi au total sur le comptant, à vide sur le crédit.
     */
    fun venteModeEncaisser(credit: Boolean) {
        val d = _draftVente.value
        _draftVente.value = avecEcheanceSiCredit(
            // Basculer le mode réinitialise l'encaissé saisi : le dû au comptant, rien à crédit.
            d.copy(credit = credit, encaisseChiffres = if (credit) "" else d.total.toString()),
        )
    }

    /** Saisie du montant encaissé du panier : chiffres seuls, sans zéros de tête, 9 chiffres
     * au plus. Pose l'échéance par défaut si un reste est dû. */
    fun venteEncaisse(texte: String) {
        // "0012a34" becomes "1234", and "000" becomes an empty string.
        val propre = texte.filter { it.isDigit() }.trimStart('0').take(9)
        _draftVente.value = avecEcheanceSiCredit(_draftVente.value.copy(encaisseChiffres = propre))

    }

    /** Pose l'échéance par défaut si un reste est dû (total > encaissé) et qu'aucune
     * échéance n'est encore fixée. */
    private fun avecEcheanceSiCredit(draft: DraftVente): DraftVente {
        // The amount collected is capped at the total: total 10000 with 12000 entered leaves 0
        // due, with 4000 leaves 6000.
        val reste = draft.total - draft.encaisseSaisi.coerceAtMost(draft.total)
        // A due date already set, even by the user, is never overwritten.
        return if (reste > 0 && draft.echeance == null) {
            draft.copy(echeance = Echeances.parDefaut(aujourdHui()))
        } else {
            draft
        }
    }

    fun venteEcheance(date: LocalDate?) {
        // A null date clears the due date, but the next amount typed with a balance still due sets
        // the default again.
        _draftVente.value = _draftVente.value.copy(echeance = date)
    }

    fun venteRappelVeille(actif: Boolean) {
        _draftVente.value = _draftVente.value.copy(rappelVeille = actif)
    }

    // ──── Vente ─────────────────────────────────────────────────────────────
    fun validerVente(surOk: (Int, String) -> Unit, surRefus: (RefusVente) -> Unit) {
        // Until settings have loaded the call returns without invoking either callback.
        val r = reglages.value ?: return
        // Re-entry guard: the flag is raised before the coroutine starts and cleared in the
        // finally block, so a second tap during saving is ignored.
        if (_venteEnCours.value) return
        // The licence check comes before the flag is raised, so this early return never leaves the
        // flag stuck at true.
        val refus = refusVenteLicence()
        if (refus != null) {
            signalerRefus()
            reposerLaQuestionSiArretee(refus == RefusVente.PLACE_ARRETEE)
            surRefus(refus)
            return
        }
        _venteEnCours.value = true
        val d = _draftVente.value
        val compteId = compteCourantId() ?: r.compteParDefautId
        // Any amount not collected becomes credit: with a total of 10000 and 6000 collected, reste
        // is 4000 and the credit right is required.
        val encaisse = Encaissement.encaisse(d.total, d.encaisseSaisi)
        val reste = d.total - encaisse
        // Une vente à crédit exige le droit correspondant.
        if (reste > 0L && !Equipe.peut(droits.value, Droit.CREDIT)) {
            // The flag was already raised, so it must be lowered here by hand; the finally block
            // below is not reached on this path.
            _venteEnCours.value = false
            signalerRefus()
            surRefus(RefusVente.CREDIT_SANS_DROIT)
            return
        }
        // Captured once so the reminder computation and the prepared sale share the same instant.
        val instant = maintenant()
        viewModelScope.launch {
            try {
                val numero = graph.ventes.prochainNumero()
                val echeance = d.echeance
                val brouillon = BrouillonVente(
                    compteId,
                    d.lignes,
                    d.remise,
                    d.remisePourcent,
                    encaisse,
                    d.clientId,
                    if (reste > 0L && echeance != null) echeance.finDeJournee() else null,

                    if (reste > 0L && d.echeance != null && d.rappelVeille) {
                        // A reminder is built only for a sale left on credit, with a due date and
                        // the day-before option checked.
                        Echeances.rappelUtile(d.echeance, instant)
                    } else {
                        emptySet()
                    },
                    _posteId.value,
                )
                // Catalogue connu + articles créés en cours de saisie, sans doublon d'id.
                val catalogue = (articles.value + _articlesCrees.value).distinctBy { it.id }
                // Ids for new records come from nouvelId; the catalogue lets preparation see
                // articles created during this entry.
                val resultat = Ventes.preparer(
                    brouillon, numero, graph.remontee.prefixePoste(), catalogue, instant,
                ) { nouvelId() }
                when (resultat) {
                    is ResultatVente.Refusee -> {
                        signalerRefus()
                        surRefus(resultat.raison)
                    }
                    is ResultatVente.Prete -> {
                        // The sale is saved before its debt reminders are replanned; the draft is
                        // cleared only after that, so a refusal keeps the entry for correction.
                        graph.ventes.enregistrer(resultat)
                        resultat.dette?.let { graph.rappels.replanifier(it) }
                        _draftVente.value = DraftVente()
                        _articlesCrees.value = emptyList()
                        graph.sonConfirmation.confirmer()
                        marquerNeuves(resultat.vente.id, resultat.operation?.id)
                        surOk(numero, resultat.vente.id)
                    }
                }
            } finally {
                // Runs even if saving throws, so validation is always possible again.
                _venteEnCours.value = false
            }
        }
    }

    // ──── Recherche ─────────────────────────────────────────────────────────
    private fun majCriteres(bloc: CriteresRecherche.() -> CriteresRecherche) {
        // Only the criteria change; the chosen preset is kept.
        _rech.value = _rech.value.copy(criteres = _rech.value.criteres.bloc())
    }

    fun rechRequete(t: String) {
        majCriteres { copy(requete = t) }
    }

    fun rechType(t: TypeOperation?) {
        majCriteres { copy(type = t) }
    }

    fun rechPersonne(id: String?) {
        majCriteres { copy(personneId = id) }
    }

    fun rechCategorie(id: String?) {
        majCriteres { copy(categorieId = id) }
    }

    fun rechEngin(id: String?) {
        majCriteres { copy(enginId = id) }
    }

    fun rechCompte(id: String?) {
        majCriteres { copy(compteId = id) }
    }

    fun rechReappros(actif: Boolean) {
        majCriteres { copy(queReappros = actif) }

    }

    /**
     * The range is computed from today at the moment of the choice and does not move on its own
     * afterwards.
     */
    fun rechPreset(preset: PresetPeriode) {
        _rech.value = _rech.value.copy(
            criteres = _rech.value.criteres.copy(plage = preset.plage(aujourdHui())),

            preset = preset,
        )
    }

    /**
     * A hand-picked range always marks the preset as custom.
     */
    fun rechPlage(debut: LocalDate, fin: LocalDate) {
        _rech.value = _rech.value.copy(
            criteres = _rech.value.criteres.copy(plage = PlageDates.de(debut, fin)),
            preset = PresetPeriode.PERSONNALISE,
        )
    }

    /**
     * Also brings the preset back to its default.
     */
    fun rechReset() {
        _rech.value = RechercheParams()
    }

    // ──── Rapports ──────────────────────────────────────────────────────────
    /** null vide la sélection ; sinon bascule le compte dans la sélection. */
    fun choisirCompteRapport(id: String?) {
        // Toggle: with {a}, choosing b gives {a, b}; choosing a again gives {b}.
        _compteRapport.value = if (id == null) {
            emptySet()
        } else if (id in _compteRapport.value) {
            _compteRapport.value - id
        } else {
            _compteRapport.value + id
        }
    }

    /**
     * Anchors the period on today and drops any free range so the new granularity takes effect.
     */
    fun choisirGranulariteRapport(granularite: Granularite) {
        _periodeRapport.value = Periode(granularite, aujourdHui())
        _plageRapport.value = null
    }

    fun choisirPlageRapport(debut: LocalDate, fin: LocalDate) {
        // The free range overrides the period until a granularity is chosen again.
        _plageRapport.value = PlageDates.de(debut, fin)
    }

    fun toutLHistoriqueRapport() {
        _plageRapport.value = PlageDates.TOUT
    }

    fun choisirTypeRapport(t: TypeRapport) {
        // A type not offered for the current activity is ignored.
        if (t in Rapports.pourLeMobile(activite.value)) {
            _typeRapport.value = t
        }
    }

    fun choisirCroisementRapport(c: Rapports.Croisement) {
        _croisementRapport.value = c
    }

    fun genererCsvRapport(tableau: TableauRapport): String = Rapports.enCsv(tableau)

    fun genererXlsxRapport(tableau: TableauRapport): ByteArray =
        ExportXlsx.rapports(listOf(tableau), analyse.value.titre)

    /**
     * For example "geze-chiffre-daffaires.csv" becomes "geze-chiffre-daffaires.xlsx".
     */
    fun nomFichierXlsxRapport(tableau: TableauRapport): String =
        nomFichierRapport(tableau).removeSuffix(".csv") + ".xlsx"

    fun contexteRapportPdf(): ContextePdf {
        val nom = graph.profil.lireNom()
        return ContextePdf(
            rapports.value.periode,
            libelleDateComplete(aujourdHui()),
            enTeteBoutique(),
            nom.takeUnless { it.isBlank() },
        )
    }

    /**
     * Same context, only the period label changes.
     */
    fun contexteRapportPdfTout(): ContextePdf = contexteRapportPdf().copy(periode = "Tout l'historique")

    fun nomFichierPdfRapport(tableau: TableauRapport): String =
        nomFichierRapport(tableau).removeSuffix(".csv") + ".pdf"

    /** Titre en minuscules, espaces en tirets, seuls lettres, chiffres et tirets gardés. */
    fun nomFichierRapport(tableau: TableauRapport): String {
        // Locale.ROOT keeps lowercasing independent of the device language; "Chiffre d'affaires"
        // gives "geze-chiffre-daffaires.csv", accented letters being kept.
        val base = tableau.titre.lowercase(Locale.ROOT)
            .replace(" ", "-")
            .filter { it.isLetterOrDigit() || it == '-' }
        return "geze-$base.csv"
    }

    /**
     * reglages is nullable to match the reglages flow, which can hold null; a reader of Affichage
     * must handle that case alongside masque.
     */
    data class Affichage(val reglages: Reglages?, val masque: Boolean)

    /**
     * Both fields default to empty, so ClientsListe() is a valid value with no fiches and no
     * counts for any filter.
     */
    data class ClientsListe(
        val fiches: List<FicheClient> = emptyList(),
        val comptes: Map<FiltreClient, Int> = emptyMap(),
    )

    data class ContextePdf(
        val periode: String,
        val editeLe: String,
        val emetteur: EnTeteEmetteur?,
        val signataire: String?,
    )

    private data class ContexteVentes(
        val dettes: List<Dette>,
        val personnes: List<Personne>,
        val creditsEnCours: Int,
        val vue: VueVentes,
        val nomsOperateurs: Map<String, String>,
        val nomDuPatron: String,
        val caissiere: Boolean,
        val moi: String,
    )

    private data class HabillageTicket(
        val nom: String,
        val sousTitre: String,
        val pied: String,
        val devise: Devise,
    )

    /**
     * fondHerite is a nullable Long, so a caller must handle a result where no value comes with
     * the ok flag.
     */
    data class PostePris(val ok: Boolean, val fondHerite: Long?)

    data class SourcesHistorique(
        val ops: List<Operation>,
        val resumes: Map<String, ResumePassage>,
        val passages: List<Passage>,
        val types: List<TypeEngin>,
    )

    /** Sources communes des rapports : operations, comptes, dettes, ventes, articles, personnes, etc. */
    data class SourcesRapport(
        val ops: List<Operation>, val cpts: List<Compte>, val dets: List<Dette>, val vts: List<Vente>,
        val lgs: List<LigneVente>, val arts: List<Article>, val pers: List<Personne>,
        val cats: List<Categorie>, val rays: List<Rayon>, val vendeurs: Map<String, String>,
        val psg: List<Passage>, val engins: List<TypeEngin>
    )

    /** Clients : filtre, tri, ventes et lignes. */
    data class VueClients(
        val filtre: FiltreClient,
        val tri: TriClient,
        val ventes: List<Vente>,
        val lignes: List<LigneVente>,
    )

    /** Puce « Ventes » : fenêtre, plage de dates, recherche et personne. */
    data class VueVentes(
        val fenetre: FenetreVentes,
        val plage: PlageDates?,
        val recherche: String,
        val personne: String?,
    )

    /** Recherche : params, annuaire et activité. */
    data class VueRecherche(
        val params: RechercheParams,
        val comptes: List<Compte>,
        val activite: Activite,
    )

    /** Sources d'un ticket : ventes, lignes, operations, dettes et personnes. */
    data class SourcesTicket(
        val ventes: List<Vente>, val lignes: List<LigneVente>, val operations: List<Operation>,
        val dettes: List<Dette>, val personnes: List<Personne>
    )

    /** La vue cochee : periode, compte, voile, montants. */
    data class Vue(
        val periode: Periode,
        val compteId: String?,
        val revelerComptes: Boolean,
        val choixMontants: Boolean?,
        val voitLesChiffres: Boolean
    )

    /** La vue cochee des Analyses : periode, plage, compte, famille de montants. */
    data class VueAnalyse(
        val periode: Periode,
        val plage: PlageDates?,
        val compteId: String?,
        val choixMontants: Boolean?
    )
}
