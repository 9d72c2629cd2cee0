package tg.milawe.geze.ui

/**
 * Applique d'abord le comparateur donné, puis départage par l'échéance
 * la plus proche (les dettes sans échéance à la fin).
 */
internal class EcheanceCroissante(
    private val comparateur: Comparator<LigneDette>
) : Comparator<LigneDette> {
    override fun compare(a: LigneDette, b: LigneDette): Int {
        val principal = comparateur.compare(a, b)
        if (principal != 0) return principal
        // A missing due date becomes Long.MAX_VALUE, so it sorts after any real date, and two
        // missing dates compare equal.
        val ea = a.dette.echeanceMillis ?: Long.MAX_VALUE
        val eb = b.dette.echeanceMillis ?: Long.MAX_VALUE
        return ea.compareTo(eb)
    }
}
