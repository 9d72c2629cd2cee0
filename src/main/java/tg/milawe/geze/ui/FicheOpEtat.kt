package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Operation

/**
 * Le contenu de la fiche d'une opération, prêt à afficher.
 */
internal data class FicheOpEtat(
    val op: Operation,
    val personneNom: String?,
    val categorieNom: String?,
    val categorieIcone: String?,
    val compteNom: String?,
    val devise: Devise,
    /** Le montant n'est pas à montrer. */
    val masque: Boolean,
    /** La dette liée, s'il y en a une. */
    val dette: LigneDette?,
    /** Si c'est une vente, son résumé. */
    val vente: ResumeVente? = null,
    /** Si c'est un passage, son résumé. */
    val passage: ResumePassage? = null,
    /** Si c'est un réapprovisionnement, le détail de chaque ligne. */
    val lignesReappro: List<ArrivageReappro> = emptyList(),
)
