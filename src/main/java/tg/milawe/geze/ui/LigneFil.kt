package tg.milawe.geze.ui

/**
 * Un élément du fil d'activité. Chaque ligne porte tout ce qu'il faut pour l'afficher.
 *
 * [montant] est en centimes ([Long]) et peut être absent. [entree] : `true` = entrée,
 * `false` = sortie. [genre] et [ton] valent `""` par défaut.
 */
data class LigneFil(
    val quand: Long,
    val titre: String,
    val qui: String,
    val valeur: String,
    val entree: Boolean,
    val genre: String = "",
    val montant: Long? = null,
    val ton: String = ""
)
