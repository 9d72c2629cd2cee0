package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Horodatage
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RefusGrace
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.ResultatGrace
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel(
    graphe: () -> Graphe = { Grapheur.creer(ConfigReseau.defaut()) },
) : ViewModel() {

    // The factory is called once, when the view model is built.
    val graph: Graphe = graphe()

    val reglages: StateFlow<Reglages> = graph.reglages.flux()
    private val operations: StateFlow<List<Operation>> = graph.operations.flux()
    private val comptes: StateFlow<List<Compte>> = graph.comptes.flux()
    private val dettes: StateFlow<List<Dette>> = graph.dettes.flux()
    internal val _activite = MutableStateFlow<Activite?>(null)
    private val ventes: StateFlow<List<Vente>> = graph.ventes.flux()
    // Stays empty until set; it is written on every operation as its workstation.
    internal val _posteId = MutableStateFlow("")
    // With no activity, or a shop that cannot be found, the rights are empty, so every check on
    // rights fails.
    private val droits: StateFlow<Set<Droit>> = _activite.map { activite ->
        activite?.se?.let { graph.activites.dansBoutique(it)?.droits }.orEmpty()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    private val _detteSelId = MutableStateFlow<String?>(null)

    private companion object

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
                    motif = "Remboursement",
                    detteId = detteId,
                    personneId = dette.personneId,
                    role = RoleDette.REMBOURSEMENT,
                    quand = quand,
                    creeLe = now,
                    modifieLe = now,
                    poste = _posteId.value,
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
            supprimerDetteEffets(seules, this@GezeViewModel, detteId, maintenant)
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
        val deadline = echeance?.let { finDeJournee(it) }
        val actuel = operations.value.filter { it.detteId == detteId }

        // Sur une dette née d'une vente, motif, montant et sens restent ceux de la vente.
        val doitEtreVente = Ventes.estNeeDUneVente(dette, ventes.value)
        val motifRetenu = if (doitEtreVente) dette.motif else motif
        val montantRetenu = if (doitEtreVente) dette.montantInitial else montantInitial
        val sensRetenu = if (doitEtreVente) dette.sens else sens

        viewModelScope.launch {
            modifierDetteEffets(
                deadline, rappels, dette, sensRetenu, montantRetenu, personneId,
                motifRetenu, maintenant, this@GezeViewModel, actuel,
            )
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

}
