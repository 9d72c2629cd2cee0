package tg.milawe.geze.ui

import tg.milawe.geze.domain.PackActivite

/**
 * État d'un pack pour la liste d'articles : ce qu'il contient, et si
 * activer le pack créerait ou retirerait des articles.
 */
data class EtatPack(
    val pack: PackActivite,
    val total: Int,
    val aCreer: Int,
    val aRetirer: Int,
) {
    /** Vrai si aucun article du pack n'est à créer. */
    val complet: Boolean get() = aCreer == 0
    /** Vrai si une partie seulement des articles du pack est à créer. */
    val partiel: Boolean get() = aCreer in 1..<total
}
