package tg.milawe.geze.domain

/**
 * Une ligne du journal (le « rapport ») : date, libellé, détail, montants d'entrée et de
 * sortie éventuels, et l'auteur. Domaine pur.
 */
data class LigneRapport(
    val date: String,
    val libelle: String,
    val detail: String,
    val entree: Long? = null,
    val sortie: Long? = null,
    val par: String? = null,
)
