package tg.milawe.geze.domain

/**
 * Une bannière fournie par le serveur : image, lien optionnel et rang
 * d'affichage (`ordre`).
 */
data class BanniereServeur(
    val id: String,
    val urlImage: String,
    /** Lien optionnel de la bannière. */
    val lien: String? = null,
    val ordre: Int = 0,
)
