package tg.milawe.geze.ui

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Operation

/**
 * État de l'écran détail d'une dette : la ligne, ses mouvements, et la devise
 * pour le rendu des montants. [masque] = confidentialité. [vente] est
 * facultatif (null par défaut).
 */
data class DetailDetteEtat(
    val ligne: LigneDette,
    val mouvements: List<Operation>,
    val devise: Devise,
    val masque: Boolean,
    val vente: ResumeVente? = null
)
