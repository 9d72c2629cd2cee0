package tg.milawe.geze.domain

/** `TEXTE`, `NOMBRE` ou `MONTANT` : la nature d'une colonne. */
enum class NatureColonne { TEXTE, NOMBRE, MONTANT }
