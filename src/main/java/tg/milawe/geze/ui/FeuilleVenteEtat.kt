package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.SuggestionArticle

/**
 * L'état de la feuille de vente — tout ce qu'elle montre ou demande.
 */
data class FeuilleVenteEtat(
    val devise: Devise = Devise.XOF,

    /**
     * Les suggestions de la recherche (titre et code-barres confondus). Vide tant que rien n'est tapé.
     */
    val suggestions: List<SuggestionArticle> = emptyList(),

    /**
     * Les articles cochés, affichés en grille.
     */
    val tuiles: List<SuggestionArticle> = emptyList(),

    /**
     * Vrai quand la saisie est tombée sur l'article exactement.
     */
    val correspondanceExacte: Boolean = false,

    /** Les clients existants, pour désigner le compte à créditer. */
    val clients: List<ClientVente> = emptyList(),

    /** Les rayons, pour ranger un article. */
    val rayons: List<Rayon> = emptyList(),

    /**
     * Le rayon retenu pour l'article qu'on tape, ou null s'il faut le demander.
     */
    val rayonChoisi: String? = null,

    /** Le client choisi pour la vente, ou null. */
    val clientChoisi: String? = null,

    /** Articles cochés au-delà de ceux affichés. */
    val tuilesEnPlus: Int = 0
)
