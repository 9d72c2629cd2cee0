package tg.milawe.geze.domain

/**
 * Suggestions de désignation à partir de l'historique des opérations.
 *
 * La recherche compare des formes *normalisées*, mais l'on **garde toujours la
 * graphie d'origine** (telle que saisie) : c'est celle qui est renvoyée.
 */
object Designations {

    /**
     * Propositions de noms, les plus fréquents d'abord.
     *
     * @param operations journal complet (éléments supprimés ignorés)
     * @param saisie     ce qui est déjà tapé (peut être vide → tout l'historique)
     * @param max        nombre maximum de suggestions renvoyées
     */
    fun suggestions(
        operations: List<Operation>,
        saisie: String,
        max: Int = 6,
    ): List<String> {
        // Normalized once, so it compares like the grouping keys; an empty result keeps every
        // name.
        val aproposee = Normalisation.normaliser(saisie)
        // Names are grouped by normalized form; each group returns the spelling of its most
        // recently created entry, earliest in list order on equal times. Groups rank by count,
        // then by latest creation time, so a name entered 3 times outranks a newer one entered
        // twice.
        val candidats = operations.asSequence()
            .filter { it.supprimeLe == null }
            .mapNotNull { op -> op.designation?.trim()?.takeIf { it.isNotBlank() }?.let { it to op.creeLe } }
            .groupBy { (nom, _) -> Normalisation.normaliser(nom) } // groupe par forme normalisée
            .filterKeys { it != aproposee } // ne re-propose pas ce qui est déjà tapé
            .filterKeys { aproposee.isEmpty() || it.contains(aproposee) }
            .map { (_, doublons) ->
                val (nom, dernierMillis) = doublons.reduce { acc, cur -> if (cur.second > acc.second) cur else acc }
                // Score : fréquence d'abord, récence en départage.
                Triple(nom, doublons.size, dernierMillis)
            }
            .sortedWith(compareByDescending<Triple<String, Int, Long>> { it.second }.thenByDescending { it.third })
            .take(max)
            .map { it.first }
            .toList()
        return candidats
    }

    /**
     * Désignations proposées pour un type d'opération donné, les plus fréquentes
     * d'abord, avec le nombre de fois où elles ont été saisies dans le mois.
     *
     * @param debutMois borne basse incluse (epoch ms)
     * @param finMois   borne haute exclue (epoch ms)
     */
    fun proposees(
        operations: List<Operation>,
        saisie: String,
        type: TypeOperation,
        debutMois: Long,
        finMois: Long,
        max: Int = 8,
    ): List<PrecisionProposee> {
        val aproposee = Normalisation.normaliser(saisie)
        // Here an exact match of the typed text stays. The category comes from the latest
        // dateMillis among entries having one, while the spelling follows creeLe.
        return operations.asSequence()
            .filter { it.supprimeLe == null && it.transfertId == null && it.type == type }
            .mapNotNull { op -> op.designation?.trim()?.takeIf { it.isNotBlank() }?.let { it to op } }
            .groupBy { (nom, _) -> Normalisation.normaliser(nom) }
            .filterKeys { aproposee.isEmpty() || it.contains(aproposee) }
            .map { (_, doublons) ->
                val (nom, plusRecent) = doublons.reduce { acc, cur -> if (cur.second.creeLe > acc.second.creeLe) cur else acc }
                // Catégorie mémorisée : celle de l'opération la plus récente qui en a une.
                val categorie = doublons.filter { it.second.categorieId != null }
                    .maxByOrNull { it.second.dateMillis }?.second?.categorieId
                // finMois is excluded; if finMois is not above debutMois, the count is zero.
                val faiteCeMois = doublons.count { it.second.dateMillis in debutMois until finMois }
                PrecisionProposee(
                    nom,
                    categorie,
                    doublons.size,
                    faiteCeMois,
                ) to plusRecent.creeLe
            }
            .sortedWith(compareByDescending<Pair<PrecisionProposee, Long>> { it.first.fois }.thenByDescending { it.second })
            .take(max)
            .map { it.first }
            .toList()
    }
}
