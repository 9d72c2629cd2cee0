package tg.milawe.geze.domain

/** Ajustement d'inventaire d'un article : [ecart] unités ajoutées (positif)
 * ou retirées (négatif), avec un [motif] libre (ex. « casse », « inventaire »). */
data class AjustementStock(
    val id: String,
    val articleId: String,
    /** Variation d'unités : positive = entrée, négative = sortie. */
    val ecart: Int,
    val motif: String? = null,
    /** Prix unitaire associé à l'ajustement, s'il est connu. */
    val prixUnitaire: Long? = null,
    /** Identifiant du transfert à l'origine de l'ajustement, s'il y en a un. */
    val transfertId: String? = null,
    /** Compte auteur de la modification. */
    val modifiePar: String? = null,
    val dateMillis: Long,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
    val compte: Int? = null,
)
