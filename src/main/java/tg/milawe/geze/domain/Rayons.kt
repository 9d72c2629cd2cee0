package tg.milawe.geze.domain

/**
 * Les rayons : recherche et tri se font sur le nom normalisé.
 */
object Rayons {
    /**
     * Le nom sans blancs aux bords, les blancs répétés réduits à un espace ; null quand il reste vide.
     */
    fun nomPropre(nom: String): String? = nom.trim().replace(Regex("\\s+"), " ").ifEmpty { null }

    /**
     * Le rayon non supprimé au même nom normalisé — null quand il manque ou que le nom normalisé est vide.
     */
    fun existant(rayons: List<Rayon>, nom: String): Rayon? {
        val cle = Normalisation.normaliser(nom)
        // An empty key would match every blank-named rayon, so it returns null instead.
        if (cle.isEmpty()) return null
        // Deleted rayons are skipped, so their name can be reused; with duplicates the first match
        // wins.
        return rayons.firstOrNull { it.supprimeLe == null && Normalisation.normaliser(it.nom) == cle }
    }

    /** Les rayons non supprimés, triés sur le nom normalisé. */
    fun liste(rayons: List<Rayon>): List<Rayon> =
        rayons.filter { it.supprimeLe == null }.sortedBy { Normalisation.normaliser(it.nom) }
}
