package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import java.util.Locale
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.BrouillonVente
import tg.milawe.geze.domain.CriteresRecherche
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Echeances
import tg.milawe.geze.domain.Encaissement
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.ExportXlsx
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.PresetPeriode
import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.TypeRapport
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId
import tg.milawe.geze.domain.plage

/**
 * Couche de présentation : un seul [GezeViewModel] porte tout, dérivé
 * du réactif de la base obtenu via [Graphe].
 */
class GezeViewModel : ViewModel() {
    /** Câblage adaptateur → dépôts. */
    private val graph: Graphe = Graphe()

    /** Réglages courants. */
    private val reglages: StateFlow<Reglages?> = graph.reglages.observer
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Activité (mode métier). */
    val activite: StateFlow<Activite> = reglages
        .map { r -> r?.activite ?: Activite.COMMERCE }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Activite.COMMERCE)

    private val ventes: StateFlow<List<Vente>> = graph.ventes.observer
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val articles: StateFlow<List<Article>> = graph.mesArticles.observer
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Identifiant du poste de cet appareil, porté sur chaque vente. */
    private val _posteId: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Droits de l'utilisateur courant : mode libre → [Droit.tous] ; accès
     * scellé → les droits du rôle de la personne connectée.
     */
    val droits: StateFlow<Set<Droit>> = combine(
        graph.accesActif?.observer ?: MutableStateFlow<Boolean?>(null),
        graph.sessionCourante?.observer ?: MutableStateFlow(null),
    ) { actif, session ->
        if (actif != true) Droit.tous else Droit.deRole(session?.role)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, Droit.tous)

    /** Tout l'écran « Analyse » réuni en une photo. */
    val analyse: StateFlow<AnalyseEtat> = suivreAnalyse(graph, viewModelScope).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        AnalyseEtat(),
    )

    private val _draftVente: MutableStateFlow<DraftVente> = MutableStateFlow(DraftVente())

    /** Articles créés pendant la saisie de la vente en cours. */
    private val _articlesCrees: MutableStateFlow<List<Article>> = MutableStateFlow(emptyList())

    private val _venteEnCours: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val _rech: MutableStateFlow<RechercheParams> = MutableStateFlow(RechercheParams())

    // ──── Réactif : journal (historique) ────────────────────────────────────
    val historique: StateFlow<HistoriqueEtat> = suivreHistorique(graph, viewModelScope).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        HistoriqueEtat(),
    )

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
                    if (reste > 0L && echeance != null) finDeJournee(echeance) else null,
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
        majCriteres { copy(reappros = actif) }
    }

    /**
     * The range is computed from today at the moment of the choice and does not move on its own
     * afterwards.
     */
    fun rechPreset(preset: PresetPeriode) {
        _rech.value = _rech.value.copy(
            criteres = _rech.value.criteres.copy(plage = plage(preset, aujourdHui())),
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
}
