package tg.milawe.geze.domain

/**
 * La récupération des comptes et des types d'engin, séparée par activité.
 */
object Recuperation {

    /** Noms normalisés des comptes créés au départ. */
    val NOMS_DE_DEPART = setOf("Portefeuille", "Caisse boutique", "Caisse parking")
        .map(Normalisation::normaliser)
        .toSet()

    /**
     * Le compte à afficher pour une activité : parmi les comptes vivants, celui qui a le plus
     * d'opérations vivantes, puis l'opération la plus récente. Faute d'opération, on retombe sur
     * le premier compte revenu, puis sur le premier compte. Sans compte vivant, rien ([null]).
     */
    fun compteAAfficher(
        comptes: List<Compte>,
        operations: List<Operation>,
        activite: Activite,
        revenus: Set<String>,
    ): String? {
        val candidats = Separation.comptesDe(comptes, activite).filter { it.supprimeLe == null }
        if (candidats.isEmpty()) return null
        val operationsVivantes = operations.filter { it.supprimeLe == null }
        val parCompte = operationsVivantes.groupBy { it.compteId }
        val avecTrace = candidats.filter { parCompte[it.id].orEmpty().isNotEmpty() }
        if (avecTrace.isNotEmpty()) {
            return avecTrace.maxWith(
                compareBy<Compte> { parCompte.getValue(it.id).size }
                    .thenBy { parCompte.getValue(it.id).maxOf { op -> op.dateMillis } },
            ).id
        }
        return (candidats.firstOrNull { it.id in revenus } ?: candidats.first()).id
    }

    /**
     * Le compte sur lequel se placer après une restauration, s'il doit changer ([null] = ne pas
     * toucher).
     */
    fun compteApresRestauration(
        vierge: Boolean,
        courant: String?,
        memorise: String?,
        comptes: List<Compte>,
        operations: List<Operation>,
        activite: Activite,
        revenus: Set<String>,
    ): String? {
        val cible = if (vierge) {
            compteAAfficher(comptes, operations, activite, revenus)
        } else {
            val vifs = Separation.comptesDe(comptes, activite)
                .filter { it.supprimeLe == null }
                .map { it.id }
            when {
                // Le compte courant est encore vivant : rien ne bouge
                courant != null && courant in vifs -> return null
                // Sinon le compte mémorisé, s'il est encore vivant
                memorise != null && memorise in vifs -> memorise
                else -> compteAAfficher(comptes, operations, activite, revenus)
            }
        }
        return cible?.takeIf { it != courant }
    }

    /**
     * Les comptes et types d'engin locaux à écarter.
     *
     * Un compte est écarté s'il est vivant, absent des comptes revenus, porte un nom de départ,
     * a un solde initial nul, n'a aucune opération et appartient à une activité présente parmi
     * les comptes revenus vivants.
     *
     * Un type d'engin est écarté s'il est vivant, absent des types revenus, n'a aucun passage et
     * porte le nom d'un type revenu vivant.
     */
    fun aEcarter(
        comptesLocaux: List<Compte>,
        typesLocaux: List<TypeEngin>,
        operations: List<Operation>,
        passages: List<Passage>,
        comptesRevenus: List<Compte>,
        typesRevenus: List<TypeEngin>,
    ): Ecartes {
        val clesRevenus = comptesRevenus.map { it.id }.toSet()
        // Un compte de départ n'est écarté que si son activité revient aussi
        val activitesRevenues = comptesRevenus
            .filter { it.supprimeLe == null }
            .map { it.activite }
            .toSet()
        val compteIdsAvecOperations = operations.map { it.compteId }.toSet()
        val comptes = comptesLocaux
            .filter {
                it.supprimeLe == null &&
                    it.id !in clesRevenus &&
                    Normalisation.normaliser(it.nom) in NOMS_DE_DEPART &&
                    it.soldeInitial == 0L &&
                    it.id !in compteIdsAvecOperations &&
                    it.activite in activitesRevenues
            }
            .map { it.id }

        val typeIdsRevenus = typesRevenus.map { it.id }.toSet()
        val nomsRevenus = typesRevenus
            .filter { it.supprimeLe == null }
            .map { Normalisation.normaliser(it.nom) }
            .toSet()
        val typeIdsPratiques = passages.map { it.typeEnginId }.toSet()
        val types = typesLocaux
            .filter {
                it.supprimeLe == null &&
                    it.id !in typeIdsRevenus &&
                    it.id !in typeIdsPratiques &&
                    Normalisation.normaliser(it.nom) in nomsRevenus
            }
            .map { it.id }

        return Ecartes(comptes, types)
    }

    /** Les dettes vivantes qui ont une échéance et des rappels. */
    fun dettesARappeler(dettes: List<Dette>): List<Dette> =
        dettes.filter { it.supprimeLe == null && it.echeanceMillis != null && it.rappels.isNotEmpty() }

    /** Ce qu'[aEcarter] a choisi : des identifiants de comptes et de types d'engin. */
    data class Ecartes(val comptes: List<String>, val typesEngin: List<String>) {
        val vide: Boolean get() = comptes.isEmpty() && typesEngin.isEmpty()
    }

    const val NOM_PORTEFEUILLE = "Portefeuille"
}
