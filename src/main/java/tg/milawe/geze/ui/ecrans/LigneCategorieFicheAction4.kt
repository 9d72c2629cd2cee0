package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.LigneCategorie

/**
 * Ouvre la fiche de la catégorie de la ligne.
 */
private class LigneCategorieFicheAction4(
    private val surFiche: (String) -> Unit,
    private val ligne: LigneCategorie,
) : () -> Unit {
    /**
     * Passes only the id of the line's category to the callback.
     */
    override fun invoke() = surFiche(ligne.categorie.id)
}
