package tg.milawe.geze.domain

/**
 * Les projets.
 *
 * Un compte devient un **projet** quand son coût estimé est renseigné : on sait
 * alors ce que le client doit, ce qu'il a déjà versé, et la part que le géomètre
 * a mise de sa poche (un transfert).
 *
 * Logique pure : aucun accès à la base, aucun Android.
 */
object Projets {

    /** Un compte est un projet dès que son coût estimé est connu. */
    fun estUnProjet(compte: Compte): Boolean = (compte.coutEstime ?: 0L) > 0

    /**
     * Ce que le client doit encore, d'après l'estimation du géomètre.
     * Ne descend pas en dessous de zéro : un dépassement n'est pas une créance.
     */
    fun resteAPercevoir(compte: Compte, operationsDuCompte: List<Operation>): Long {
        // With no estimate nothing is owed. The result is 0, not the negative of what was
        // received.
        val estime = compte.coutEstime ?: return 0L
        // Transfers do not reduce the debt. Overpayment is floored: 100000 estimated and 120000
        // received gives 0, not -20000.
        return (estime - recuDuClient(operationsDuCompte)).coerceAtLeast(0)
    }

    /**
     * Ce que le client a versé, hors transferts. Un transfert fait avancer le chantier,
     * il n'alimente pas la caisse : on ne l'aurait jamais reçu du client.
     */
    fun recuDuClient(operationsDuCompte: List<Operation>): Long =
        operationsDuCompte
            .filter { it.supprimeLe == null }
            .filter { it.type == TypeOperation.ENTREE }
            .filterNot { Calculs.estTransfert(it) }
            .sumOf { it.montant }

    /**
     * Où en est la rentrée, de 0 à 1. Borné : un client qui paie plus que prévu
     * ne doit pas faire déborder la barre de progression.
     */
    fun avancement(compte: Compte, operationsDuCompte: List<Operation>): Float {
        val estime = compte.coutEstime ?: return 0f
        // This guards the division, since a zero or negative estimate is not a project.
        if (estime <= 0) return 0f
        val recu = recuDuClient(operationsDuCompte)
        // For example, 30000 received on 120000 gives 0.25; 150000 received clamps to 1.
        return (recu.toFloat() / estime.toFloat()).coerceIn(0f, 1f)
    }

    /** Ce que ce projet a déjà coûté au géomètre, en transferts. */
    fun avanceDeSaPoche(operationsDuCompte: List<Operation>): Long =
        operationsDuCompte
            .filter { it.supprimeLe == null }
            .filter { it.type == TypeOperation.ENTREE }
            .filter { Calculs.estTransfert(it) }
            .sumOf { it.montant }
}
