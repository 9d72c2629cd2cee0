package tg.milawe.geze.domain

/**
 * Doublons à fusionner — même engin créé deux fois, ou deux caisses de départ du même type.
 *
 * Le calcul est une fonction pure : il renvoie ce qu'il faut modifier, sans rien écrire.
 */
object Doublons {

    data class Fusion(val typesSupprimes: List<TypeEngin>, val passagesRattaches: List<Passage>) {
        val vide get() = typesSupprimes.isEmpty() && passagesRattaches.isEmpty()
    }

    fun enginsAFondre(types: List<TypeEngin>, passages: List<Passage>, quand: Long): Fusion {
        // Counts every passage per type, deleted ones included; a type with no passage counts as
        // 0.
        val activite = passages.groupingBy { it.typeEnginId }.eachCount()
        val suppr = mutableListOf<TypeEngin>()
        val aRattacher = mutableListOf<Passage>()

        // la même identité, c'est : même nom, même icône, même mode, mêmes tarifs
        val groupes = types
            .filter { it.supprimeLe == null }
            .groupBy {
                // Names are compared after normalisation; any difference in icon, mode or one
                // price keeps two types apart.
                Identite(
                    Normalisation.normaliser(it.nom), it.icone, it.mode,
                    it.prixPassage, it.premiereHeure, it.heureSuivante, it.prixJour,
                )
            }

        groupes.values.filter { it.size > 1 }.forEach { groupe ->
            // on garde celui qui a le plus servi, à défaut le plus ancien
            val garde = groupe.maxWith(compareBy({ activite[it.id] ?: 0 }, { -it.creeLe }))
            // Compared by id, so every other member of the group is deleted.
            groupe.filter { it.id != garde.id }.forEach { doublon ->
                suppr += doublon.copy(supprimeLe = quand, modifieLe = quand)
                // ses passages encore actifs sont rattachés à l'engin gardé
                passages.filter { it.typeEnginId == doublon.id && it.supprimeLe == null }
                    .forEach { aRattacher += it.copy(typeEnginId = garde.id, modifieLe = quand) }
            }
        }
        return Fusion(suppr, aRattacher)
    }

    /**
     * Les caisses de départ en double : plusieurs comptes actifs de la même activité portant
     * le même nom de départ. Parmi eux, ceux qui sont vides (solde initial nul, jamais cités,
     * créés avant [creesAvant]) sont à ranger. Si tous sont vides, on en garde un : la caisse
     * courante si elle en fait partie, sinon la plus ancienne.
     */
    fun caissesVidesARanger(
        comptes: List<Compte>,
        comptesCites: Set<String>,
        courants: Set<String>,
        creesAvant: Long,
    ): List<String> {
        val aRanger = mutableListOf<String>()
        comptes.filter { it.supprimeLe == null }
            .groupBy { it.activite to Normalisation.normaliser(it.nom) }
            .filter { (cle, liste) -> liste.size > 1 && cle.second in Recuperation.NOMS_DE_DEPART }
            .values.forEach { liste ->
                val vides = liste.filter {
                    it.soldeInitial == 0L && it.id !in comptesCites && it.creeLe < creesAvant
                }
                if (vides.isEmpty()) return@forEach
                // si toutes sont vides, on en garde une, de préférence celle que l'app utilise
                val gardee = if (vides.size >= liste.size) {
                    // A current caisse is kept first, otherwise the oldest.
                    vides.firstOrNull { it.id in courants } ?: vides.minBy { it.creeLe }
                } else null
                aRanger += vides.filter { it.id != gardee?.id }.map { it.id }
            }
        return aRanger
    }

    private data class Identite(
        val nom: String, val icone: String, val mode: ModeTarif,
        val prixPassage: Long, val premiereHeure: Long, val heureSuivante: Long, val prixJour: Long,
    )
}
