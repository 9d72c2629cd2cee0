package tg.milawe.geze.domain

/**
 * Le résultat d'une fusion : la liste obtenue, et le nombre d'éléments
 * ajoutés, remplacés et inchangés.
 */
data class Fusion<T>(
    val resultat: List<T>,
    val ajoutes: Int,
    val remplaces: Int,
    val inchanges: Int,
)
