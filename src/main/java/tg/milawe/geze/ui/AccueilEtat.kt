/*
 * Holds one immutable snapshot of screen state: currency, masking flags, account summaries, the
 * shown account and its balance, period totals, day groups, top expenses, lookup maps keyed by
 * string, and the date parts for the anchor and the current period.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise

/**
 * Every field has a default, so AccueilEtat() is a not-ready, empty state with account balances
 * masked and date parts at zero; updates go through the data class's copy().
 */
data class AccueilEtat(
    val pret: Boolean = false,
    val devise: Devise = Devise.XOF,
    val masque: Boolean = false,
    val peutRevelerSolde: Boolean = true,
    val soldesComptesMasques: Boolean = true, // défaut masqué
    val monde: String = "racine",
    val comptes: List<CompteResume> = emptyList(),
    val compteAffiche: String? = null,
    val compteNom: String = "",
    val solde: Long = 0L,
    val granularite: Granularite = Granularite.MOIS,
    val titrePeriode: String = "",
    val entreesMois: Long = 0L,
    val sortiesMois: Long = 0L,
    val groupes: List<GroupeJour> = emptyList(),
    val topDepenses: List<TopCat> = emptyList(),
    val iconesCat: Map<String, String> = emptyMap(),
    val passagesParOperation: Map<String, ResumePassage> = emptyMap(),
    val nomsCat: Map<String, String> = emptyMap(),
    val nomsPersonnes: Map<String, String> = emptyMap(),
    /** Mois portant des écritures. */
    val moisAvecDonnees: Set<Int> = emptySet(),
    /** Jours portant des écritures. */
    val joursAvecDonnees: Set<Int> = emptySet(),
    val anneeAncre: Int = 0,
    val moisAncre: Int = 0,
    val jourAncre: Int = 0,
    val anneeActuelle: Int = 0,
    val moisActuel: Int = 0,
)
