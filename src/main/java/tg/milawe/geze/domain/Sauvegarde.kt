package tg.milawe.geze.domain

/**
 * La sauvegarde du journal en un fichier.
 */
object Sauvegarde {
    /** Version du format du fichier. */
    const val FORMAT = 6

    /**
     * Fusionne les éléments locaux et importés par identifiant : un importé inconnu s'ajoute, un
     * importé strictement plus récent remplace l'existant, et à date égale l'existant reste.
     * Compte les ajouts, ainsi que les mises à jour et les inchangés parmi les locaux.
     */
    fun <T> fusionner(
        locaux: List<T>,
        importes: List<T>,
        id: (T) -> String,
        modifieLe: (T) -> Long,
    ): Fusion<T> {
        // Insertion order keeps locals first, then new imports in their own order, and a replaced
        // entry keeps its place.
        val fond = LinkedHashMap<String, T>(locaux.size + importes.size).apply {
            for (e in locaux) put(id(e), e)
        }
        // Taken before imports are added, so if an id repeats within importes, its later copies
        // count nowhere.
        val idsLocaux = fond.keys.toSet()
        var ajoutes = 0
        var misesAJour = 0
        var inchangees = 0
        for (e in importes) {
            val cle = id(e)
            when (val existant = fond[cle]) {
                null -> { fond[cle] = e; ajoutes++ }
                // Strictement plus récent : l'import gagne. À date égale, l'existant reste.
                // Seuls les identifiants locaux sont comptés ici.
                else -> if (modifieLe(e) > modifieLe(existant)) {
                    fond[cle] = e
                    if (cle in idsLocaux) misesAJour++
                } else if (cle in idsLocaux) {
                    inchangees++
                }
            }
        }
        // The three counts can therefore total less than importes.size.
        return Fusion(fond.values.toList(), ajoutes, misesAJour, inchangees)
    }
}
