package tg.milawe.geze.domain

/** Les gabarits de catégories de chaque pack. */
object Packs {

    /** Toutes en [PourFlux.SORTIE]. */
    private val CONSTRUCTION = listOf(
        ModeleCategorie("Ciment", "ciment", PourFlux.SORTIE),
        ModeleCategorie("Sable", "sable", PourFlux.SORTIE),
        ModeleCategorie("Gravier", "gravier", PourFlux.SORTIE),
        ModeleCategorie("Fer à béton", "fer", PourFlux.SORTIE),
        ModeleCategorie("Bois / coffrage", "bois", PourFlux.SORTIE),
        ModeleCategorie("Main-d'œuvre", "ouvrier", PourFlux.SORTIE),
        ModeleCategorie("Location matériel", "engin", PourFlux.SORTIE),
        ModeleCategorie("Transport matériaux", "camion", PourFlux.SORTIE),
    )

    /** Les gabarits du pack. */
    fun categories(pack: PackActivite): List<ModeleCategorie> = when (pack) {
        PackActivite.CONSTRUCTION -> CONSTRUCTION
    }

    /**
     * Ce qu'il reste à créer pour que le pack soit complet. Comparaison sur le nom normalisé
     * ([Normalisation]) : installer deux fois le même pack ne double pas les catégories.
     */
    fun aCreer(pack: PackActivite, existantes: List<Categorie>): List<ModeleCategorie> {
        // Only normalised names are compared, not the flow, so a category the user made under an
        // equivalent name counts as already created.
        val clesExistantes = existantes.map { Normalisation.normaliser(it.nom) }.toSet()
        return categories(pack).filter { Normalisation.normaliser(it.nom) !in clesExistantes }
    }

    /**
     * L'inverse de [aCreer] : les catégories existantes qui portent le nom d'un gabarit du pack.
     * Une catégorie utilisée par au moins une opération reste.
     */
    fun aRetirer(pack: PackActivite, existantes: List<Categorie>, operations: List<Operation>): List<Categorie> {
        val cles = categories(pack).map { Normalisation.normaliser(it.nom) }.toSet()
        // Operations with no category are skipped. A template category referenced by any operation
        // in the list is kept.
        val utilisees = operations.mapNotNull { it.categorieId }.toSet()
        // Name matching also catches an unused category made by hand under the same normalised
        // name.
        return existantes.filter { Normalisation.normaliser(it.nom) in cles && it.id !in utilisees }
    }

    /** Le pack est actif quand il ne reste plus rien à créer. */
    fun estActif(pack: PackActivite, existantes: List<Categorie>): Boolean =
        aCreer(pack, existantes).isEmpty()
}
