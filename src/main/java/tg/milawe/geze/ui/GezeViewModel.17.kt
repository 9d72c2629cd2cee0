package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Reappro
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SourceCompte
import tg.milawe.geze.domain.SuppressionCompte
import tg.milawe.geze.domain.TypeCompte
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel : ViewModel() {

    private val graph: Graphe = AppGraphe.graphe
    /**
     * An empty poste id means no poste is selected, and droits then emits an empty set of rights.
     */
    private val _posteId = MutableStateFlow("")

    private val _compteAffiche = MutableStateFlow<String?>(null)

    private val comptes: StateFlow<List<Compte>> = graph.comptes.observerActifs()
    private val archives: StateFlow<List<Compte>> = graph.comptes.observerArchives()
    private val operations: StateFlow<List<Operation>> = graph.operations.observerTout()
    private val dettes: StateFlow<List<Dette>> = graph.dettes.observerDettes()
    private val _activite = MutableStateFlow<Activite>(Activite.COMMERCE)
    private val ventes: StateFlow<List<Vente>> = graph.ventes.observerTout()
    private val articles: StateFlow<List<Article>> = graph.articles.observerActifs()
    private val ajustementsStock: StateFlow<List<AjustementStock>> = graph.ajustementsStock.observerTout()
    /**
     * flatMapLatest stops observing the previous poste's rights as soon as the id changes, so
     * rights from an old poste never arrive after a switch.
     */
    val droits: StateFlow<Set<Droit>> = _posteId
        .flatMapLatest { id ->
            if (id.isEmpty()) flowOf(emptySet<Droit>())
            else graph.equipe.observerDroits(id)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    // ── Dettes : états dérivés ──────────────────────────────────────────────────────────────
    val dettesEtat: StateFlow<DettesEtat> =
        combine(operations, dettes, comptes) { ops, dettesL, _ ->
            DettesEtat(
                resumes = dettesL.map { ligneDette(it, RemboursementsDette.parDette(ops)) },
                indexOperations = IndexOperations.snapshot(ops),
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, DettesEtat(emptyList(), IndexOperations.snapshot(emptyList())))

    /** **Alerte « en retard »** : une dette dont l’échéance est dépassée, sinon `null`. */
    val alerteRetard: StateFlow<LigneDette?> =
        combine(operations, comptes) { ops, _ ->
            ops
        }.map { ops ->
            val maintenant = maintenant()
            // The current time is read only when operations or active accounts emit, so a debt
            // becomes late here only on the next such emission. comptes is combined in so the
            // account names inside each line are rebuilt.
            graph.dettes.detteEnRetard(maintenant)
                ?.let { ligneDette(it, RemboursementsDette.parDette(ops)) }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Créances à **surveiller**. */
    val creditsASurveiller: StateFlow<List<LigneDette>> =
        combine(operations, comptes) { ops, _ ->
            ops
        }.map { ops ->
            val maintenant = maintenant()
            // This is recomputed on the same triggers as alerteRetard, with the time read at
            // emission.
            graph.dettes.detteAPlateforme(maintenant)
                .map { ligneDette(it, RemboursementsDette.parDette(ops)) }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ── Dettes : sélection + état dérivé pour la vue détail, et fiche opération ────────────────
    private val _detteSelId = MutableStateFlow<String?>(null)
    /** État du détail de la dette sélectionnée, ou `null` si aucune. */
    val detail: StateFlow<DetailDetteEtat?> =
        _detteSelId.flatMapLatest { id ->
            if (id == null) flowOf(null)
            else graph.dettes.observerDossier(id).map { dossier ->
                if (dossier == null) return@map null

                // Repayments are summed into a map keyed by this one debt's id, so the Calculs
                // helpers can be reused. For example, repayments of 300 and 200 give {dette.id →
                // 500}.
                val remboursements = dossier.remboursements.sumOf { it.montant }
                val rembourses = mapOf(dossier.dette.id to remboursements)
                // estSoldee holds only when the remainder is exactly 0. An overpaid debt is
                // reported through tropPercu.
                DetailDetteEtat(
                    dette = dossier.dette,
                    remboursements = dossier.remboursements,
                    personne = dossier.personne,
                    compteConcerne = dossier.compteConcerne,
                    restant = Calculs.restant(dossier.dette, rembourses),
                    tropPercu = Calculs.tropPercu(dossier.dette, rembourses),
                    estSoldee = Calculs.restant(dossier.dette, rembourses) == 0L,
                    estEnRetard = Calculs.estEnRetard(dossier.dette, rembourses, maintenant()),
                    montantFmt = Ecritures.formatterMontant(dossier.dette.montant),
                    totalRembourseFmt = Ecritures.formatterMontant(remboursements),
                    datePretFmt = dossier.contrepartie?.quand?.let(Ecritures::formatterDate)
                        ?: Ecritures.formatterDate(dossier.dette.datePret),
                    contrepartie = dossier.contrepartie,
                )
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _ficheOpId = MutableStateFlow<String?>(null)
    /** État de la fiche de l’opération sélectionnée (opération et commentaires). */
    val ficheOp: StateFlow<FicheOpEtat> =
        combine(operations, _ficheOpId) { ops, id ->
            id to ops
        }.flatMapLatest { (id, ops) ->
            val opsById = IndexOperations.snapshot(ops).indexParId
            // The operation is looked up in the current snapshot. A null id, or an id no longer
            // present after a deletion, yields an empty fiche.
            val op =
                id?.let(opsById::get) ?: return@flatMapLatest flowOf(FicheOpEtat(null, emptyList()))
            graph.commentaires.commentaires(op.id).map { raw ->
                FicheOpEtat(
                    operation = op,
                    commentaires =
                        raw.mapNotNull { commentaire ->
                            val posteRef = commentaire.commentaire.posteRef
                            // The fallback reference is used only when its key matches the
                            // comment's posteRef and its value is active.
                            val reference =
                                commentaire.reference
                                    ?: posteRef?.let { ref ->
                                        commentaire.posteFallbackRef
                                            ?.takeIf { it.key == ref && it.value.isActif }
                                    }
                            // The raw posteRef is shown only when no poste identity was resolved.
                            CommentaireFiche(
                                commentaire = commentaire,
                                auteur = commentaire.auteur?.identite,
                                poste =
                                    commentaire.poste
                                        ?: posteRef?.takeIf { commentaire.posteIdentite == null },
                                quand = Ecritures.formatterTemps(commentaire.commentaire.posteLe),
                                reference = reference,
                                briqueImages = commentaire.briqueImages,
                            )
                        },
                )
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, FicheOpEtat(null, emptyList()))

    /** Restaure un compte archivé (le remet dans la liste active). */
    fun restaurerCompte(id: String) {
        viewModelScope.launch { graph.comptes.restaurer(id, maintenant()) }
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
                graph.operations.supprimerPourCompte(id)
                for (op in demolition.aSupprimer) {
                    graph.commentaires.supprimerPourOperation(op.id)
                }
                for ((operation, ajustements) in demolition.reapprovisionnements) {
                    graph.reappro.defaire(operation, ajustements, maintenant, _posteId.value)
                }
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
            // createdAt and updatedAt share the same instant.
            val maintenant = maintenant()
            val compte =
                Compte(
                    id = nouvelId(),
                    nom = propre,
                    famille = TypeCompte.STANDARD,
                    source = SourceCompte.MANUEL,
                    soldeInitial = soldeInitial,
                    createdAt = maintenant,
                    updatedAt = maintenant,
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
        viewModelScope.launch { graph.comptes.modifier(existant.copy(nom = propre, soldeInitial = soldeInitial, updatedAt = maintenant(), coutEstime = coutEstime)) }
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
            // is given only by SOURCE or CIBLE.
            val transfertId = nouvelId()
            val libelle = "Transfert vers ${noms[destinationId]}"
            val source =
                Operation(
                    id = nouvelId(),
                    compteId = sourceId,
                    type = TypeOperation.SOURCE,
                    description = libelle,
                    montant = montant,
                    date = date,
                    saisieLe = maintenant,
                    transfertId = transfertId,
                )
            val cible =
                Operation(
                    id = nouvelId(),
                    compteId = destinationId,
                    type = TypeOperation.CIBLE,
                    description = "Transfert depuis ${noms[sourceId]}",
                    montant = montant,
                    date = date,
                    saisieLe = maintenant,
                    transfertId = transfertId,
                )
            // The source leg is inserted before the destination leg.
            graph.operations.inserer(source)
            graph.operations.inserer(cible)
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
            nomPersonne = d.personneId?.let { noms[it] },
            nomCompte =
                (d.compteConcerneId ?: comptesCreation[d.id])?.let { concernéId ->
                    (comptes.value + archives.value).firstOrNull { it.id == concernéId }?.nom
                },
            rembourse = rembourse,
            restant = restant,
            tropPercu = tropPercu,
            estSoldee = restant == 0L,
            estEnRetard = Calculs.estEnRetard(d, rembourses, maintenant),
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
                    graph.operations.supprimerEnCascade(aSupprimer)
                    // Comments are removed for every cascaded operation, not only the one
                    // requested.
                    for (operation in aSupprimer) {
                        graph.commentaires.supprimerPourOperation(operation.id)
                    }
                    graph.ajustementsStock.appliquer(defaire, maintenant)
                }
            }
        }
        // The fiche closes as soon as deletion is launched, without waiting for it to finish.
        _ficheOpId.value = null
        return null
    }

}
