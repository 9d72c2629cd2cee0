package tg.milawe.geze.ui

import tg.milawe.geze.depots.EquipeEnDirect
import tg.milawe.geze.domain.ArticleVendu
import tg.milawe.geze.domain.ChiffresVentes
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.VendeurDeLaPeriode

/**
 * L'état « Ventes » affiché par les pages historiques.
 */
data class VentesEtat(
    val devise: Devise = Devise.XOF,
    /** Les tickets de la fenêtre. */
    val tickets: List<TicketJour> = emptyList(),
    val nbTrouves: Int = 0,
    val chiffres: ChiffresVentes = ChiffresVentes(),
    /** Titre de la fenêtre. */
    val titrePeriode: String = "",
    val fenetre: FenetreVentes = FenetreVentes.JOUR,
    /** La plage courante, s'il y en a une. */
    val plage: PlageDates? = null,
    /** Recherche en cours. */
    val recherche: String = "",
    /** Vendeur pointé, sinon null. */
    val personne: String? = null,
    /** Les ventes brutes de la période. */
    val vendus: List<EquipeEnDirect.Vendu> = emptyList(),
    /** Vrai si l'utilisateur est le patron. */
    val patron: Boolean = false,
    /** Vendeurs ayant réalisé des ventes sur la période. */
    val quiAVendu: List<VendeurDeLaPeriode> = emptyList(),
    /** Les ventes par article. */
    val articles: List<ArticleVendu> = emptyList(),
    /** L'époque du calendrier portée par [fenetre]. */
    val motPeriode: String = "",
    /** Le libellé de la période portée par [fenetre]. */
    val libellePeriode: String = "",
    /** Le libellé de la période calendaire portée par chaque fenêtre. */
    val sousPeriodes: Map<FenetreVentes, String> = emptyMap(),
)
