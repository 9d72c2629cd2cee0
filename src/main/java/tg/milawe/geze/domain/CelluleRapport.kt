package tg.milawe.geze.domain

/**
 * Une cellule du tableau d'un rapport : son texte, le montant brut si elle en porte un, et un
 * éventuel préfixe.
 */
data class CelluleRapport(
    /** Ce qui s'écrit. */
    val texte: String = "",
    /** Le montant que porte la cellule, ou `null`. */
    val valeur: Long? = null,
    /** Une marque collée devant le rendu de la cellule, ou vide. */
    val prefixe: String = "",
) {

    /** Le [rendu] précédé du [prefixe] et d'une espace, ou le [rendu] seul sans préfixe. */
    fun avecPrefixe(rendu: String): String {
        // Without a prefix there is no leading space.
        if (prefixe.isEmpty()) return rendu
        return "$prefixe $rendu"
    }

    /** Une cellule se traite comme un montant dans une colonne montant, ou dès qu'elle a un préfixe. */
    fun estMontant(nature: NatureColonne): Boolean = nature == NatureColonne.MONTANT || prefixe.isNotEmpty()

    companion object {
        val VIDE = CelluleRapport()

        /** Une cellule de texte seul. */
        fun mot(t: String) = CelluleRapport(texte = t)

        /** Une cellule de montant seul. */
        fun nombre(v: Long) = CelluleRapport(valeur = v)

        /** Un montant précédé d'un préfixe. */
        fun motEtNombre(prefixe: String, v: Long) = CelluleRapport(valeur = v, prefixe = prefixe)
    }
}
