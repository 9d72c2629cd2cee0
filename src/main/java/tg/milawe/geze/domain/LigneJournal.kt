package tg.milawe.geze.domain

/**
 * Une opération du mini-log : toutes les écritures d'une même action, regroupées sous [cle].
 *
 * [cherche] est pré-calculé : le filtre de la page mini-log y cherche sans re-mapper chaque
 * ligne à chaque frappe.
 */
data class LigneJournal(
    val cle: String,
    val quand: Long,
    val genre: GenreAction,
    val quiCle: String,
    val qui: String,
    val titre: String,
    val valeur: ValeurJournal,
    val sous: String,
    val cherche: String,
    val detail: DetailJournal,
    /** Vente à laquelle la ligne se rapporte, sinon null. */
    val venteId: String? = null,
)
