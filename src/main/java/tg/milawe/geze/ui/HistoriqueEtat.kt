package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.PresetPeriode
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.TypeOperation

/**
 * État exposé à l'écran Historique. `groupes` = opérations regroupées,
 * prêtes à l'affichage.
 */
data class HistoriqueEtat(
    val requete: String = "",
    val filtreType: TypeOperation? = null,
    val filtrePersonneId: String? = null,
    val filtreCategorieId: String? = null,
    val filtreCompteId: String? = null,
    val queReappros: Boolean = false,
    val preset: PresetPeriode = PresetPeriode.TOUT,
    val plage: PlageDates = PlageDates.TOUT,
    val libellePeriode: String = "",
    val devise: Devise = Devise.XOF,
    /** Montants masqués (œil). */
    val masque: Boolean = false,
    val groupes: List<GroupeHistorique> = emptyList(),
    val total: Int = 0,
    val entrees: Long = 0,
    val sorties: Long = 0,
    val iconesCat: Map<String, String> = emptyMap(),
    /** Liens opération → passage moto. */
    val passagesParOperation: Map<String, ResumePassage> = emptyMap(),
    val parking: Boolean = false,
    val filtreEnginId: String? = null,
    val typesEngin: List<TypeEngin> = emptyList(),
    /** Tous les passages moto. */
    val passages: List<Passage> = emptyList(),
    /** Passages de la période. */
    val passagesPeriode: List<Passage> = emptyList(),
    /** Récap par engin. */
    val parEngin: List<BilanEngin> = emptyList(),
)
