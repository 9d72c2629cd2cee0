package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Appareils
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.CloudEspace
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RefusEntree
import tg.milawe.geze.domain.RefusPlace
import tg.milawe.geze.domain.RefusSaisie
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente

class GezeViewModel(private val graph: Graphe) : ViewModel() {

    private companion object

    /**
     * Eagerly keeps these flows collected from creation, so the synchronous reads of value below
     * see current data. Until the first emission they read as empty, which leaves no accounts or
     * operations to show.
     */
    private val operations: StateFlow<List<Operation>> =
        graph.operations.observerOperations()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Les droits du compte connecté.
    private val droits: StateFlow<Set<Droit>> = graph.equipe.observerDroitsCourants()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    private val comptes: StateFlow<List<Compte>> =
        graph.comptes.observerComptes()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val passages: StateFlow<List<Passage>> =
        graph.operations.observerPassages()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val ventes: StateFlow<List<Vente>> =
        graph.ventes.observerVentes()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val _licence: MutableStateFlow<EtatLicence> = MutableStateFlow(EtatLicence())

    // Activité courante.
    private val _activite: MutableStateFlow<Activite> = MutableStateFlow(Activite.entries.first())

    private val _draft: MutableStateFlow<DraftSaisie> = MutableStateFlow(DraftSaisie())

    // Comptes proposés au transfert depuis l'activité courante ; tous les droits cochés
    // élargissent le choix.
    private fun comptesDuTransfert(): List<Compte> = Separation.comptesDuTransfert(
        comptes = comptes.value,
        source = _activite.value,
        toutCocher = droits.value.containsAll(Droit.entries.toSet()),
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
        _draft.value = _draft.value.copy(compteDestId = id)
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
        etat = graph.remontee.cloud()?.etat,
        placeRetiree = graph.remontee.placeRetiree(),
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
        etat = graph.remontee.cloud()?.etat,
        placeRetiree = graph.remontee.placeRetiree(),
        maintenant = maintenantSur(),
    ) { Licence.refusEntree(_licence.value, passagesDeLEssai(), maintenantSur()) }

    // Activité du compte d'identifiant donné ; nul s'il est introuvable.
    private fun activiteDuCompte(compteId: String): Activite? =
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

}
