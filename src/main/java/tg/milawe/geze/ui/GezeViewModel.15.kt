package tg.milawe.geze.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.TimeZone
import tg.milawe.geze.depots.fond
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Ecart
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.Masquage
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.ReglageRappel
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel(private val graph: Graphe) : ViewModel() {
    /**
     * Starts at null until the settings flow emits, so early reads treat amounts as not masked and
     * the currency as XOF.
     */
    private val reglages: StateFlow<Reglages?> = graph.reglages.flux.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        null,
    )
    private val _choixMontantsSession = MutableStateFlow(false)
    private val _verrouMontants = MutableStateFlow(false)
    val typesEngin: StateFlow<List<TypeEngin>> = graph.enginsPasse.typesEngin
    val passages: StateFlow<List<Passage>> = graph.enginsPasse.passages
    val objectifs: StateFlow<List<Objectif>> = graph.epargne.objectifs
    val versements: StateFlow<List<Versement>> = graph.epargne.versements
    private val _jourEpargne = MutableStateFlow(aujourdHui())
    /**
     * Objectives that are already full sort last. Within each group, those whose calendar is not
     * yet reached come first, because false sorts before true. The day only changes through
     * rafraichirEpargne.
     */
    val epargne = combine(objectifs, versements, _jourEpargne) { lesObjectifs, lesVersements, aujourdhui ->
        val id = Devise.XOF // tous les montants de l'épargne sont en FCFA
        val zone = TimeZone.currentSystemDefault()
        EpargneEtat(
            objectifs = lesObjectifs.sortedWith(
                compareBy(
                    { if (Epargne.pleinLe(it, lesVersements, zone)) 1 else 0 },
                    { Epargne.calendrier(it, lesVersements, aujourdhui, zone, id).atteint },
                ),
            ),
            versements = lesVersements,
            aujourdhui = aujourdhui,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, EpargneEtat(emptyList(), emptyList(), aujourdHui()))

    /** L'objectif ouvert sur son détail, s'il y en a un. */
    private val _objectifOuvert = MutableStateFlow<String?>(null)
    val objectifOuvert = _objectifOuvert.asStateFlow()

    /** Ce qu'on remplit pour créer un objectif. Les réglages de rappel restent ici tant
     *  que l'objectif n'existe pas ; c'est la création qui les écrit. */
    private val _brouillonObjectif = MutableStateFlow(BrouillonObjectif(id = nouvelId()))
    val brouillonObjectif = _brouillonObjectif.asStateFlow()

    /** Les photos d'objectif chargées pour l'affichage, par chemin. */
    private val _photosEpargne = MutableStateFlow<Map<String, ImageBitmap>>(emptyMap())
    val photosEpargne = _photosEpargne.asStateFlow()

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
            val nouvelles = PhotoAvatar(
                taille = DIMENSION_MINIATURE,
                chercher = chargerPhotoOctets,
                taillerEtClore = redimensionner,
            ).telecharger(manquantes)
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
            val nouvelle = graph.photosEpargne.enregistrer(uri)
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
            montantDejaEpargne = b.deja,
            debut = aujourdhui,
            fin = fin,
            rythme = b.rythme,
            source = LieuEpargne.PORTEFEUILLE,
            lieu = null,
            verrouille = b.cadenas,
            temoinNom = b.temoinNom,
            temoinNumero = b.temoinNumero,
            maintenant = maintenant(),
            photo = b.photo,
            envers = if (b.planALEnvers) b.envers else null,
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
            withTimeoutOrNull(2000L) { graph.epargne.objectifs.first { liste -> liste.any { it.id == objectif.id } } }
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
            // The calendar is built from the state after this payment is counted, before the
            // payment is written, so the reply does not depend on the flows having caught up.
            val calendrier = Epargne.calendrier(
                objectif.copy(montant = apres.montant),
                apres.versementsDuJour,
                aujourdhui,
                zone,
                apres.devise,
            )
            graph.epargne.noterVersement(objectif, montant, zone, maintenant())
            surReponse(
                ReponseVersement(
                    versementDe = montant,
                    encaisseCeJour = apres.encaisseCeJour,
                    rythme = calendrier.montantDuRythme,
                    totalDuJour = apres.totalDuJour,
                    cagnotte = apres.montant,
                    surDix = apres.surDix,
                    progression = calendrier.progression,
                ),
            )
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
            graph.epargne.noterReprise(objectif, montant, zone, maintenant())
            surFait(
                ResultatReprise(
                    montant = montant,
                    solde = solde - montant,
                    casseLeCadenas = casserait,
                ),
            )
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
            graph.epargne.ecrireObjectif(objectif.copy(montant = montant, maintenant = maintenant()))
        }
    }

}
