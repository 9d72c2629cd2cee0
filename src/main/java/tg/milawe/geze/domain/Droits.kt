/*
 * Converts a set of rights to a comma-separated string of their names and back.
 */
package tg.milawe.geze.domain

object Droits {
    /**
     * Sorting makes the same set always give the same text, whatever its iteration order.
     */
    fun encoder(droits: Set<Droit>): String =
        droits.map { it.name }.sorted().joinToString(",")

    /**
     * Names are trimmed and unknown ones dropped, so null or empty input gives an empty set.
     */
    fun decoder(brut: String?): Set<Droit> =
        (brut ?: "").split(",")
            .mapNotNull { nom -> Droit.entries.firstOrNull { it.name == nom.trim() } }
            .toSet()
}
