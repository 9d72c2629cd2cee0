package tg.milawe.geze.domain

/**
 * Un compte comme un type d'engin, avec l'activité à laquelle il appartient.
 */
data class Recuperable(
    val id: String,
    val nom: String = "",
    val activite: Activite = Activite.BOUTIQUE,
)
