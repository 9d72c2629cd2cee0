package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.EnTeteEmetteur
import tg.milawe.geze.domain.FicheClient
import tg.milawe.geze.domain.FiltreClient
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente

class GezeViewModel : ViewModel() {

    private val reglages: StateFlow<Reglages?>
    private val comptes: StateFlow<List<Compte>>
    private val dettes: StateFlow<List<Dette>>
    private val ventes: StateFlow<List<Vente>>
    val personnes: StateFlow<List<Personne>>
    private val nomsOperateurs: StateFlow<Map<String, String>>
    private val periode: StateFlow<Periode>
    val passages: StateFlow<List<Passage>>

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

    private companion object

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

    /** Raisons pour lesquelles une réinitialisation est refusée. */
    enum class RefusReinit {
        CODE_MAL_FORME,
        AUCUN_PATRON,
        LICENCE_REFUSEE,
        CODE_D_UN_AUTRE_APPAREIL,
    }

    private data class SourcesHistorique(
        val ops: List<Operation>,
        val resumes: Map<String, ResumePassage>,
        val passages: List<Passage>,
        val types: List<TypeEngin>,
    )

    private data class SourcesRapport(
        val ops: List<Operation>,
        val cpts: List<Compte>,
        val dets: List<Dette>,
        val vts: List<Vente>,
        val lgs: List<LigneVente>,
    )
}
