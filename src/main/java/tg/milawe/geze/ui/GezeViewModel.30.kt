package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Horodatage
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Prets
import tg.milawe.geze.domain.Reappro
import tg.milawe.geze.domain.RefusSaisie
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/**
 * Colle mince entre les dépôts (via le graphe de dépendances) et l'interface (via les flux d'état).
 * Ce sont les dépôts qui possèdent la logique
 * et les données ; le ViewModel expose l'instantané courant de chaque collection
 * comme un StateFlow que Compose observe.
 */
class GezeViewModel(val graph: Graphe) : ViewModel() {

    val reglages: StateFlow<Reglages?> = graph.reglages.reglages
    val operations: StateFlow<List<Operation>> = graph.operations.actifs
    val dettes: StateFlow<List<Dette>> = graph.dettes.actives

    private val _activite = MutableStateFlow(snapshot(graph))
    val ventes: StateFlow<List<Vente>> = graph.ventes.actives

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
                    montantMinor = montant,
                    designation = brouillon.designation.takeIf { it.isNotBlank() },
                    categorieId = brouillon.categorieId,
                    personneId = brouillon.personneId,
                    dateMillis = date,
                    majMillis = maintenant,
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
                    montantMinor = montant, personneId = brouillon.personneId,
                    horsCompte = Prets.compteDeLaDette(brouillon.horsCompte, compteId, _activite.value),
                    designation = designation, echeanceMillis = brouillon.echeance?.finDeJournee(),
                    // Les rappels ne vont qu'avec une échéance.
                    avecRappels = brouillon.echeance.let { it != null && brouillon.rappels.isNotEmpty() },
                    rappels = if (brouillon.echeance != null) brouillon.rappels else emptySet(),
                    creeeMillis = maintenant, cumulMillis = maintenant,
                    majMillis = maintenant,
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
                id = id, compteId = compteId, type = brouillon.type, montantMinor = montant,
                designation = designation, categorieId = brouillon.categorieId,
                personneId = brouillon.personneId, detteId = detteId, roleDette = roleDette,
                dateMillis = Horodatage.instantDe(brouillon.date, maintenant, TimeZone.currentSystemDefault()),
                creeeMillis = maintenant, majMillis = maintenant,
            ))
        }
        // This runs right away, before the launched writes above have completed.
        saisieAboutie(brouillon)
        return null
    }

    val droits: StateFlow<Set<Droit>> = graph.equipe.droits
    private val _draft = MutableStateFlow(DraftSaisie())

    /** Vrai tant que le geste de balayage n'a pas encore été montré. */
    private val _swipeAEnseigner = MutableStateFlow(!graph.pedagogie.swipeMontre())
    val swipeAEnseigner: StateFlow<Boolean> = _swipeAEnseigner

    /** Le geste a été montré : on ne l'enseigne plus. */
    fun consommerEnseignementSwipe() {
        // Because of this guard, the store is marked only once.
        if (!_swipeAEnseigner.value) return
        _swipeAEnseigner.value = false
        graph.pedagogie.marquerSwipeMontre()
    }

    /** Les opérations tout juste créées, que la liste met en évidence. */
    private val _lignesNeuves = MutableStateFlow<Set<String>>(emptySet())
    val lignesNeuves: StateFlow<Set<String>> = _lignesNeuves

    private var extinction: Job? = null

    /** Marque ces opérations comme nées de la dernière poussée, pour que leurs lignes
     *  pincent à leur apparition puis s'éteignent d'elles-mêmes. */
    private fun marquerNeuves(vararg ids: String?) {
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

    // ---- Bac de lecture des SMS ----

    private val _lectureSms = MutableStateFlow(LectureSmsEtat())
    private val ecouteSms = EcouteSms(scannerSms = { scannerSms() })
    val lectureSms: StateFlow<LectureSmsEtat> = _lectureSms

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

    private companion object {
        const val MARQUE_ENTREE = 1500L
    }
}
