package tg.milawe.geze.ui

import android.app.Application
import androidx.compose.ui.graphics.ImageBitmap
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
import tg.milawe.geze.depots.SauvegardeJson
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatDedans
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Essai
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant

/**
 * Screen state. Each reglages.modeGere flag switches passages and engine types between the local
 * base and the remote "dedans". Shared flows stay alive 5 s after the last subscriber leaves, so a
 * quick recomposition does not restart them.
 */
class GezeViewModel(app: Application) : ViewModel() {

    // ── Ce que l'utilisatrice choisit ─────────────────────────────────────────

    /** Le compte affiché ; null = le compte par défaut des réglages. */
    internal val _compteAffiche = MutableStateFlow<String?>(null)

    /** La période affichée. */
    private val _periode = MutableStateFlow(Periode(Granularite.MOIS, aujourdHui()))

    // ── Graphe + flux de base ─────────────────────────────────────────────────

    /** Les dépendances de l'écran. */
    internal val graph: Graphe = Graphe(app)

    // Les comptes actifs, parmi lesquels [compteCourant] choisit le compte servi.
    private val comptesVus: StateFlow<List<Compte>> = graph.comptes.toutesActives()

    // ── Réglages + comptes ────────────────────────────────────────────────────

    /** Les préférences de l'écran — nécessaires à [compteCourantId] (le défaut des réglages). */
    val reglages: StateFlow<Reglages?> = graph.reglages.reglages

    // ── Épargne ───────────────────────────────────────────────────────────────

    /** Les objectifs projetés sur leurs versements, prêts à afficher. */
    val epargne: StateFlow<EpargneEtat> =
        graph.epargne.novariums().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), EpargneEtat())

    /** Les objectifs bruts, avec tout ce que [epargne] ne livre pas. */
    private val objectifs: StateFlow<List<Objectif>> =
        graph.epargne.objectifs.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Les miniatures des objectifs, classées par identifiant. */
    val photosEpargne: StateFlow<Map<String, ImageBitmap>> =
        graph.photosEpargne.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // ── Sources distantes + flux de lecture ───────────────────────────────────

    // Les passages et types d'engin lus au « dedans » distant, remplis par [rafraichirDedansDistant].
    private val _passagesDistants = MutableStateFlow<List<Passage>>(emptyList())
    /**
     * Both remote lists stay empty until [rafraichirDedansDistant] succeeds, so in managed mode
     * the screens see no passages and no types before then.
     */
    private val _typesDistants = MutableStateFlow<List<TypeEngin>>(emptyList())

    /** L'essai gratuit, mûri du nombre de passages locaux. */
    val essai: StateFlow<Essai> = graph.porte.essai()
        .combine(graph.passages.vus()) { essai, locaux ->
            essai.mature(locaux.size.toLong())
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), Essai(at = 0))

    /**
     * Les passages vus : en mode géré, ceux du compte courant au « dedans » distant ;
     * sinon ceux de la base locale.
     */
    val passagesVus: StateFlow<List<Passage>> = combine(
        graph.passages.vus(),
        graph.reglages.reglages,
        _passagesDistants,
    ) { locaux, reg, distants ->
        if (reg.modeGere) distants.filter { it.compteId == compteCourantId() }
        else locaux
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Les types d'engin, du miroir distant en mode géré, du local sinon (même bascule). */
    val typesEnginVus: StateFlow<List<TypeEngin>> = combine(
        graph.typesEngin.tousVus(),
        graph.reglages.reglages,
        _typesDistants,
    ) { locaux, reg, distants ->
        if (reg.modeGere) distants else locaux
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Les résumés des passages vus, classés par opération. */
    val resumesParOperation: StateFlow<Map<String, ResumePassage>> = passagesVus
        .map { resumerParOperation(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** L'accueil tout entier, résolu sur le compte affiché. */
    val accueil: StateFlow<AccueilEtat> = combine(
        combine(
            graph.passages.vus(),
            graph.typesEngin.tousVus(),
            graph.comptes.vus(),
            graph.epargne.objectifs,
        ) { passages, typesEng, compts, objs -> Quatre(passages, typesEng, compts, objs) },
        graph.reglages.reglages,
        Horloge.actuelle(),
        _passagesDistants,
        _typesDistants,
    ) { (passages, typesEng, compts, objs), reg, horloge, distantsPassages, distantsTypes ->
        val objectifs = objs.filter { !it.estArchive }
        // En mode géré, passages et types viennent du « dedans » distant ; sinon du local.
        val geze = reg.modeGere
        // Managed mode always shows "EUR". The local mode uses the first account's currency, and
        // falls back to "EUR" when there is no account or its currency is empty. The account is
        // the resolved current one in managed mode, and the settings default otherwise.
        accueil(
            passages = if (geze) distantsPassages else passages,
            types = if (geze) distantsTypes else typesEng,
            comptesDuGaze = compts,
            objectifs = objectifs,
            devise = if (geze) "EUR" else compts.firstOrNull()?.devise.orEmpty().ifEmpty { "EUR" },
            compteId = if (geze) compteCourantId() else reg.compteParDefautId,
            negatif = reg.negatifAutorise,
            aujourdhui = horloge.aujourdhui,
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

    /** L'analyse des passages vus selon la période, la plage libre et le compte filtré. */
    val analyse: StateFlow<AnalyseEtat> = combine(
        passagesVus,
        _periodeAnalyse,
        _plageAnalyse,
        _compteFiltreAnalyse,
    ) { passages, periode, plage, compteId ->
        analyser(passages, periode, plage, compteId)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AnalyseEtat())

    /** Les comptes archivés. */
    val comptesArchives: StateFlow<List<CompteArchive>> =
        graph.comptes.archives().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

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
                fiche.objectif.copy(rattrapage = retard.rattrapage, misAJour = maintenant()),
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
                    misAJour = maintenant(),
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
}
