package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Categories
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel : ViewModel() {
    private val graph: Graphe

    private val operations: StateFlow<List<Operation>>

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
                    libelle = libelle,
                    icone = "tag",
                    pour = PourFlux.ENTREE,
                    creeLe = quand,
                    dateMiseAJour = quand,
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
                    dateMiseAJour = quand,
                ),
            )
        }
        graph.parkingReglages.marquerRattrapageEnginsFait()
    }
    }

    // --- caisse ---
    private val _posteId = MutableStateFlow<String?>(null)
    val posteDepuis: StateFlow<Long?>
    val serviceCaisse: StateFlow<ServiceCaisse?>
    val mouvementsCaisse: StateFlow<Caisse.MouvementsCaisse>
    val ouEstLArgent: StateFlow<OuEstLArgentEtat>
    val caisseComptee: StateFlow<Long?>
    val caisseAttendue: StateFlow<Long>

    /** Ouvre un service de caisse sur ce poste pour le compte courant, avec le fond donné. */
    fun ouvrirLaCaisse(fond: Long) {
        // Without a poste or a current account, nothing is opened and no refusal is signalled.
        val posteId = _posteId.value ?: return
        val compteId = compteCourantId() ?: return
        val service = Caisse.ouvrir(
            compteId = compteId,
            posteId = posteId,
            fond = fond,
            ouvertLe = maintenant(),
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
}
