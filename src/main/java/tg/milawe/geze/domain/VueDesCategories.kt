package tg.milawe.geze.domain

/** Dépenses et rentrées, par catégorie, sur la période choisie. */
data class VueDesCategories(
    val depenses: GroupeCategories,
    val rentrees: GroupeCategories,
)
