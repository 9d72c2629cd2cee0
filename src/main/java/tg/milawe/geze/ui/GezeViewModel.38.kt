package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente

/**
 * Extends the androidx ViewModel, so an instance outlives configuration changes such as rotation
 * and is cleared only when its owner is finished for good. The nested types are data classes: two
 * with equal fields compare equal and share a hash code, and copy() replaces one field while
 * keeping the rest.
 */
class GezeViewModel : ViewModel() {

    /** Sources communes des rapports : operations, comptes, dettes, ventes, articles, personnes, etc. */
    data class SourcesRapport(
        val ops: List<Operation>, val cpts: List<Compte>, val dets: List<Dette>, val vts: List<Vente>,
        val lgs: List<LigneVente>, val arts: List<Article>, val pers: List<Personne>,
        val cats: List<Categorie>, val rays: List<Rayon>, val vendeurs: Map<String, String>,
        val psg: List<Passage>, val engins: List<TypeEngin>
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
