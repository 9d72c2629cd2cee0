package tg.milawe.geze.ui.ecrans

/** Ce que désigne une puce : une personne, une catégorie ou un compte. */
enum class Puce { PERSONNE, CATEGORIE, COMPTE }
