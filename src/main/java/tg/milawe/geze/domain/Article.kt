/*
 * Immutable item record: callers must give id, nom, prix, creeLe and modifieLe, while stock
 * defaults to zero and the other fields default to null.
 */
package tg.milawe.geze.domain

data class Article(
    val id: String,
    val nom: String,
    val prix: Long,
    val prixAchat: Long? = null,
    val stock: Int = 0,
    val rayonId: String? = null,
    val photo: String? = null,
    val seuilAlerte: Int? = null,
    val reference: String? = null,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
)
