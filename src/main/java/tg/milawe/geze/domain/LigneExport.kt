package tg.milawe.geze.domain

/**
 * Une écriture du tableau Excel : une ligne par flux, prête à pivoter. Les montants sont déjà
 * signés (+ entre / − sort) en minor.
 *
 * [tri] ordonne les lignes de même date et même heure.
 *
 * @param dette créance/dette ouverte liée à la ligne.
 */
data class LigneExport(
    val tri: Long,
    val date: String,
    val heure: String,
    val compte: String,
    val type: String,
    val montantMinor: Long,
    val categorie: String,
    val personne: String,
    val designation: String,
    val transfert: Boolean,
    val dette: String,
)
